package com.bbpos.controller;

/** How a card may be presented, for startCheckCard's "checkCardMode". */
public enum CheckCardOption { SWIPE, INSERT, TAP, SWIPE_OR_INSERT }
