package com.elrivan.smart.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product of the micro shop: payload is its JPEG picture and items its picture URLs.
 */
public class TransactionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String price;
	private byte[] payload;
	private List<String> items = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/** Appends the given URLs; null adds nothing. */
	public void addItems(List<String> items) {
		if (items != null) {
			this.items.addAll(items);
		}
	}

	public List<String> getItems() {
		return items;
	}
}
