package com.bbpos.controller;

/** PIN entry status (onDdString). */
public enum DdEvent { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }
