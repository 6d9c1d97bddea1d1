package com.bbpos.controller;

/** Event kind of onDqResult; no caller names a constant. */
public enum DqEvent {}
