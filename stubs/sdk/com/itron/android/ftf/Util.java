/*
 * Stand-in for a card-reader vendor's money-format helper (not served as a jar). FormatMoney
 * turns 12-digit cents such as "000000001250" into "RMB12.50元".
 */
package com.itron.android.ftf;

import java.math.BigDecimal;

public class Util {

	public static String FormatMoney(String cents) {
		return "RMB" + new BigDecimal(cents.trim()).movePointLeft(2).setScale(2) + "元";
	}
}
