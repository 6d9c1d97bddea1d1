/*
 * Stand-in for the EMV card reader's padding method for
 * encryptDataWithSettings (the app imports it under the short name "l").
 */
package com.bbpos.a;

public enum l {
	ZERO_PADDING
}
