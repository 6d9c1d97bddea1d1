package com.bbpos.controller;

/** Outcome of reading a card (onCardReadFailed, onCardRead). */
public enum CardReadResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED }
