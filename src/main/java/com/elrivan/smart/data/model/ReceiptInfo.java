package com.elrivan.smart.data.model;

/**
 * One line of a mall order: the product name, how many were chosen (amount) and the unit price as
 * a whole-number string.
 */
public class ReceiptInfo {

	private String name;
	private int amount;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
