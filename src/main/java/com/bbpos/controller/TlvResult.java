package com.bbpos.controller;

/** TLV result (onTlvResult, onTlvError). */
public enum TlvResult { SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, TAG_INCORRECT, BOOTLOADER_NOT_SUPPORT }
