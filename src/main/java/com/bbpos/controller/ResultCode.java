package com.bbpos.controller;

/** Battery level reported by the reader (onCoResult). */
public enum ResultCode { LOW, CRITICALLY_LOW }
