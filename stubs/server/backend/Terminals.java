/*
 * Part of the back-end stand-in (see Backend): the card-reader inventory, each terminal id with
 * its model (TRMMODNO) and the master key injected into the reader. Sign-in (199020) issues fresh
 * working keys per terminal: the track key (ENCRYPTKEY), the PIN key (PINKEY) and the MAC key
 * (MACKEY), each sent encrypted under the terminal's master key with its check value; 300143 lists
 * the models. The swipe routes undo the reader's PIN block, track and MAC through track(), pin()
 * and mac(), or with the keys terminal(id) holds. Its Triple DES is the one the reader stand-in
 * (reader.JackReader) uses.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import reader.JackReader;

public final class Terminals {

	public static final class Terminal {
		public final String id;
		public final String model;
		/** 16 bytes, Triple DES. */
		public final byte[] masterKey;
		/** The working keys of the last sign-in (16, 16 and 8 bytes); null before one. */
		public byte[] trackKey;
		public byte[] pinKey;
		public byte[] macKey;

		Terminal(String id, String model, byte[] masterKey) {
			this.id = id;
			this.model = model;
			this.masterKey = masterKey;
		}
	}

	private final Users users;
	private final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();

	Terminals(Backend backend, Users users) {
		this.users = users;
		add("88000001", "BBPOS-EMV", "0123456789ABCDEFFEDCBA9876543210");
		add("BP000001", "BBPOS-刷卡头", "11223344556677888877665544332211");
		add("1122334455667788", "XPOS", "A1B2C3D4E5F60718293A4B5C6D7E8F90");
		add("SK000001", "SKTPOS", "00112233445566778899AABBCCDDEEFF");
		backend.route("199020", this::signIn);
		backend.route("300143", this::models);
	}

	/** Adds a terminal to the inventory; the master key is 32 hex digits. */
	public Terminal add(String id, String model, String masterKey) {
		Terminal terminal = new Terminal(id, model, JackReader.bytes(masterKey));
		terminals.put(id, terminal);
		return terminal;
	}

	/** The terminal with its master and working keys, or null if the id is unknown. */
	public Terminal terminal(String id) {
		return terminals.get(id);
	}

	/**
	 * The clear track 2 from the reader's encrypted track: under the track key, or for an Spos
	 * reader (no sign-in) under the master key with the random number it sent as the CBC IV.
	 */
	public String track(String id, String encrypted, String randomNumber) {
		Terminal terminal = terminals.get(id);
		byte[] clear = JackReader.crypt(Cipher.DECRYPT_MODE, randomNumber == null ? terminal.trackKey : terminal.masterKey,
				randomNumber == null ? null : JackReader.bytes(randomNumber), JackReader.bytes(encrypted));
		return new String(clear).replace("\0", "");
	}

	/** The clear PIN from an ISO 9564 format 0 PIN block under the PIN key; null if malformed. */
	public String pin(String id, String pan, String pinBlock) {
		byte[] block = JackReader.crypt(Cipher.DECRYPT_MODE, terminals.get(id).pinKey, null, JackReader.bytes(pinBlock));
		String field = JackReader.hex(JackReader.withPan(block, pan));
		int length = Character.digit(field.charAt(1), 16);
		return field.charAt(0) == '0' && length <= 14 ? field.substring(2, 2 + length) : null;
	}

	/** The ANSI X9.9 MAC (zero padding, 16 hex digits) of the hex data under the MAC key. */
	public String mac(String id, String data) {
		return JackReader.mac(terminals.get(id).macKey, data);
	}

	private Backend.Reply signIn(Map<String, String> request) {
		if (users.get(request.get("PHONENUMBER")) == null) {
			return Backend.Reply.fail("000002", "用户不存在");
		}
		Terminal terminal = terminals.get(request.get("TERMINALNUMBER"));
		if (terminal == null) {
			return Backend.Reply.fail("000003", "终端号无效");
		}
		terminal.trackKey = JackReader.random(16);
		terminal.pinKey = JackReader.random(16);
		terminal.macKey = JackReader.random(8);
		return Backend.Reply.ok().put("ENCRYPTKEY", wrap(terminal, terminal.trackKey))
				.put("PINKEY", wrap(terminal, terminal.pinKey)).put("MACKEY", wrap(terminal, terminal.macKey));
	}

	private Backend.Reply models(Map<String, String> request) {
		Backend.Reply reply = Backend.Reply.ok();
		List<String> models = new ArrayList<String>();
		for (Terminal terminal : terminals.values()) {
			if (!models.contains(terminal.model)) {
				models.add(terminal.model);
				Map<String, String> record = new LinkedHashMap<String, String>();
				record.put("TRMMODNO", terminal.model);
				record.put("TXNCD", terminal.model + "刷卡器");
				reply.record(record);
			}
		}
		return reply;
	}

	/** The key encrypted under the master key, then its check value (zeros encrypted under it). */
	private static String wrap(Terminal terminal, byte[] key) {
		byte[] check = JackReader.crypt(Cipher.ENCRYPT_MODE, key, null, new byte[8]);
		return JackReader.hex(JackReader.crypt(Cipher.ENCRYPT_MODE, terminal.masterKey, null, key))
				+ JackReader.hex(check).substring(0, 8);
	}
}
