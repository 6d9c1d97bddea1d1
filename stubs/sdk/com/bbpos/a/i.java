/*
 * Stand-in for the EMV card reader's key source for
 * encryptDataWithSettings (the app imports it under the short name "i").
 */
package com.bbpos.a;

public enum i {
	BY_SERVER_8_BYTES_WORKING_KEY
}
