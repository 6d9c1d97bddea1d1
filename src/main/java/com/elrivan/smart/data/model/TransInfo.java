package com.elrivan.smart.data.model;

import java.io.Serializable;

/**
 * A delivery address of the mall: name is the receiver, number the detailed address and note the
 * receiver's phone.
 */
public class TransInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String number;
	private String note;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
