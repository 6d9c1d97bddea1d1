package com.bbpos.controller;

/** Print result (onDfResult). */
public enum DfEvent { SUCCESS, NO_PAPER, WRONG_CMD }
