/*
 * Stand-in for the Xpos card reader's manager (a device; its SDK is not served). Each call returns
 * 0 for success or an error code, with results in the array arguments. It answers from the reader
 * in the audio jack (reader.JackReader); with none attached every call that talks to the reader
 * returns NO_DEVICE and leaves the arrays as they are. Change_KEY loads the working keys into the
 * reader, which then encrypts the track, the PIN block and the MAC with them.
 */
package com.fncat.xswipe.controller;

import android.content.Context;

import com.elrivan.smart.device.XposListener;

import javax.crypto.Cipher;

import reader.JackReader;

public class POSManage {
	/** Result code for "no reader attached"; the app's ErrorCodes holds its text. */
	private static final int NO_DEVICE = 10001;

	private static final POSManage instance = new POSManage();
	private XposListener listener;

	public static POSManage getInstance() {
		return instance;
	}

	/** The listener hears the jack's plug and unplug events and gets the cards. */
	public void setListener(Context context, XposListener listener) {
		JackReader.unlisten(this.listener);
		this.listener = listener;
		JackReader.listen(listener);
	}

	public void setDebugMode(boolean debug) {
	}

	public void Destroy() {
		JackReader.unlisten(listener);
	}

	public void SwiperCardCancel() {
		JackReader.cancel(listener);
	}

	/** Fills pd (pd[0] is the battery level), sn, chipSn (the reader's id) and keyVersion. */
	public int getDeviceInfo(int[] pd, String[] sn, byte[] chipSn, byte[] keyVersion) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		pd[0] = 100;
		sn[0] = reader.ksn;
		byte[] id = JackReader.bytes(reader.ksn);
		System.arraycopy(id, 0, chipSn, 0, Math.min(id.length, chipSn.length));
		return 0;
	}

	/**
	 * Loads the working keys, given as one hex text: the track key and the PIN key (32 digits and
	 * an 8-digit check value each), then the MAC key (16 digits and its check value), each
	 * encrypted under the reader's master key.
	 */
	public int Change_KEY(String keys) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		reader.trackKey = reader.unwrap(keys.substring(0, 32));
		reader.pinKey = reader.unwrap(keys.substring(40, 72));
		reader.macKey = reader.unwrap(keys.substring(80, 96));
		return 0;
	}

	/** Waits for a card: a swiped one comes with its encrypted track, an inserted one by number. */
	public int requestSwipeCard(byte[] sessionKey, int[] pd) {
		final JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		pd[0] = 100;
		final XposListener target = listener;
		JackReader.read(target, card -> {
			if (card.chip) {
				target.onCardInserted(card.pan);
			} else {
				target.onCardSwiped(card.pan, reader.encryptTrack(reader.trackKey));
			}
		});
		return 0;
	}

	/** The MAC of the hex data under the MAC key. */
	public int GetMAC(String macData, String[] mac) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		mac[0] = JackReader.mac(reader.macKey, macData);
		return 0;
	}

	/**
	 * The PIN block of the card read: pinData is the PIN's length, a 0 byte and one byte a digit,
	 * padded with 0F and encrypted under a zero DES key.
	 */
	public int GetPinBlock(byte[] pinData, String[] pinBlock) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		byte[] data = JackReader.crypt(Cipher.DECRYPT_MODE, new byte[8], null, pinData);
		StringBuilder pin = new StringBuilder();
		for (int i = 0; i < data[0]; i++) {
			pin.append(data[2 + i]);
		}
		pinBlock[0] = JackReader.pinBlock(reader.pinKey, reader.card.pan, pin.toString());
		return 0;
	}

	/**
	 * The chip card's data for a purchase of the given amount, date (yyMMdd) and time (hhmmss), as
	 * TLV hex ending with the card sequence number (5F34).
	 */
	public int getIcCard55Data(String amount, String date, String time, byte type, String[] data) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		data[0] = reader.card.iccData(amount) + "5F3401" + reader.card.sequenceNumber();
		return 0;
	}

	/** The chip card's number (5A, F-padded), sequence number (5F34) and encrypted track 2 (57). */
	public int getBankIcCardNo55Data(byte[] uid, String[] data) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			return NO_DEVICE;
		}
		String pan = reader.card.pan.length() % 2 == 0 ? reader.card.pan : reader.card.pan + "F";
		String track = reader.encryptTrack(reader.trackKey);
		data[0] = "5A" + String.format("%02X", pan.length() / 2) + pan + "5F3401"
				+ reader.card.sequenceNumber() + "57" + String.format("%02X", track.length() / 2) + track;
		return 0;
	}
}
