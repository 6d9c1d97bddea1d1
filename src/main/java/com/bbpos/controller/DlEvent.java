package com.bbpos.controller;

/** Simple result (onDlResult). */
public enum DlEvent { SUCCESS, FAIL }
