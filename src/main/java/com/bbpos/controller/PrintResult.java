package com.bbpos.controller;

/** Print result (onDfResult). */
public enum PrintResult { SUCCESS, NO_PAPER, WRONG_CMD }
