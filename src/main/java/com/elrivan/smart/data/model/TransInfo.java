/*
 * Holds one delivery address as three strings with plain getters and setters; being Serializable,
 * it can be put into an Intent or a Bundle.
 */
package com.elrivan.smart.data.model;

import java.io.Serializable;

/**
 * A delivery address of the mall: name is the receiver.
 */
public class TransInfo implements Serializable {

	/**
	 * Kept fixed so that a stored copy still reads back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
