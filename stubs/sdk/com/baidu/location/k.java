/*
 * Stand-in for the location service's client options (the app imports them under the short
 * name "k"); its three setters take no arguments, so each only turns its option on.
 */
package com.baidu.location;

public class k {
	boolean gps, address, coordinates;

	public void a() {
		gps = true;
	}

	public void b() {
		address = true;
	}

	public void c() {
		coordinates = true;
	}
}
