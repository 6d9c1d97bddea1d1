/*
 * Stand-in for the EMV card reader's check-card mode (the app imports it under the short name "d").
 */
package com.bbpos.a;

public enum d {
	SWIPE_OR_INSERT
}
