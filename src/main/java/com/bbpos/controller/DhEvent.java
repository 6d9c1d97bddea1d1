package com.bbpos.controller;

/** Event kind of onDhString and onDhDiString; no caller names a constant. */
public enum DhEvent {}
