package com.bbpos.controller;

/** Reader status (onCtResult). */
public enum CtResult { READY, BUSY }
