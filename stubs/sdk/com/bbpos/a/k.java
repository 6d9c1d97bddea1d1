/*
 * Stand-in for the EMV card reader's encryption method for
 * encryptDataWithSettings (the app imports it under the short name "k").
 */
package com.bbpos.a;

public enum k {
	MAC_METHOD_2
}
