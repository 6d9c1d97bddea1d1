package com.bbpos.controller;

/** Print result (onPrintResult). */
public enum PrintResult { SUCCESS, NO_PAPER, WRONG_CMD }
