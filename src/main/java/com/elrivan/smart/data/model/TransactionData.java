package com.elrivan.smart.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product of the micro shop: serialNo is its name, pan its type, remark its price, payload its
 * JPEG picture and items its picture URLs.
 */
public class TransactionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serialNo;
	private String pan;
	private String remark;
	private byte[] payload;
	private List<String> items = new ArrayList<String>();

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
