package com.bbpos.controller;

/** Second event kind of onDhDiString; no caller names a constant. */
public enum DiEvent {}
