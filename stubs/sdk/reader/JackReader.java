/*
 * Stand-in for the card reader in the phone's audio jack (a device), shared by the four vendor SDK
 * stand-ins (com.itron.cswiper4, com.fncat.xswipe, com.bbpos.cswiper, com.bbpos.a). A run or a
 * test attaches one reader with its terminal id (KSN) and the master key injected into it, holds a
 * card to it and detaches it; plugging and unplugging reach every SDK listening on the jack. The
 * reader keeps the working keys the app loads into it and does the Triple DES work with them. The
 * SDK part's stand-in reader (com.bbpos.reader.CardReader) takes the card held to it too.
 */
package reader;

import com.elrivan.smart.device.ReaderListener;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.common.codec.hex.HexUtil;

public final class JackReader {

	/** A bank card: number, expiry (YYMM), service code; swiped (stripe) or inserted (chip). */
	public static final class Card {
		public final String pan;
		public final String expiry;
		public final String serviceCode;
		public final boolean chip;

		public Card(String pan, String expiry, String serviceCode, boolean chip) {
			this.pan = pan;
			this.expiry = expiry;
			this.serviceCode = serviceCode;
			this.chip = chip;
		}

		/** Track 2: number, "=", expiry, service code and the issuer's discretionary digits. */
		public String track2() {
			return pan + "=" + expiry + serviceCode + "00000";
		}

		public String maskedPan() {
			return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
		}

		/** The chip's card sequence number; empty for a swiped card. */
		public String sequenceNumber() {
			return chip ? "01" : "";
		}

		/** The chip's data for a payment as TLV hex: amount, today's date, an unpredictable number. */
		public String iccData(String amount) {
			String cents = ("000000000000" + amount.replace(".", ""));
			return "9F0206" + cents.substring(cents.length() - 12) + "9A03"
					+ new SimpleDateFormat("yyMMdd").format(new Date()) + "9F3704" + hex(random(4));
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<ReaderListener> jack = new CopyOnWriteArraySet<ReaderListener>();
	private static JackReader attached;
	/** Every reader plugged so far, by terminal id: a reader keeps its keys when unplugged. */
	private static final Map<String, JackReader> readers = new HashMap<String, JackReader>();
	/** A card or a fault ("timeout", "misread", "error") waiting for the next read. */
	private static Object next;
	private static ReaderListener reading;
	private static Consumer<Card> onCard;

	public final String ksn;
	private final byte[] masterKey;
	/** The last card read; the reader answers PIN and chip calls about it. */
	public Card card;
	/** Working keys the app loaded (Xpos keeps them in the reader). */
	public byte[] trackKey;
	public byte[] pinKey;
	public byte[] macKey;

	private JackReader(String ksn, byte[] masterKey) {
		this.ksn = ksn;
		this.masterKey = masterKey;
	}

	/**
	 * Plugs a reader with the given terminal id and master key (32 hex digits) into the jack; the
	 * reader plugged before under that id comes back with the working keys loaded into it.
	 */
	public static void attach(String ksn, String masterKey) {
		synchronized (JackReader.class) {
			attached = readers.get(ksn);
			if (attached == null || !Arrays.equals(attached.masterKey, bytes(masterKey))) {
				attached = new JackReader(ksn, bytes(masterKey));
				readers.put(ksn, attached);
			}
		}
		for (ReaderListener listener : jack) {
			listener.onDevicePlugged();
		}
	}

	/** Pulls the reader out; a read it was waiting on ends unanswered. */
	public static void detach() {
		synchronized (JackReader.class) {
			attached = null;
			next = null;
			reading = null;
			onCard = null;
		}
		for (ReaderListener listener : jack) {
			listener.onDeviceUnplugged();
		}
	}

	/** Holds a card to the reader: the waiting read takes it, or else the next one. */
	public static void present(Card card) {
		event(card);
	}

	/** The waiting (or next) read times out without a card. */
	public static void timeOut() {
		event("timeout");
	}

	/** The waiting (or next) read cannot decode the card. */
	public static void misread() {
		event("misread");
	}

	/** The reader reports a fault on the waiting (or next) read. */
	public static void fail() {
		event("error");
	}

	/** The reader in the jack, or null. */
	public static synchronized JackReader attached() {
		return attached;
	}

	/** An SDK starts (or stops) hearing the jack's plug and unplug events. */
	public static void listen(ReaderListener listener) {
		jack.add(listener);
	}

	public static void unlisten(ReaderListener listener) {
		jack.remove(listener);
		cancel(listener);
	}

	/** The SDK waits for a card for its listener; onCard gets the card when it comes. */
	public static void read(ReaderListener listener, Consumer<Card> onCard) {
		synchronized (JackReader.class) {
			reading = listener;
			JackReader.onCard = onCard;
		}
		deliver();
	}

	public static synchronized void cancel(ReaderListener listener) {
		if (reading == listener) {
			reading = null;
			onCard = null;
		}
	}

	/** A read that does not wait (the SDK part's reader) takes the card held to the reader, or null. */
	public static synchronized Card take() {
		Card card = next instanceof Card ? (Card) next : null;
		next = card == null ? next : null;
		return card;
	}

	private static void event(Object event) {
		synchronized (JackReader.class) {
			next = event;
		}
		deliver();
	}

	private static void deliver() {
		Object event;
		ReaderListener listener;
		Consumer<Card> consumer;
		synchronized (JackReader.class) {
			if (attached == null || reading == null || next == null) {
				return;
			}
			event = next;
			listener = reading;
			consumer = onCard;
			next = null;
			reading = null;
			onCard = null;
			if (event instanceof Card) {
				attached.card = (Card) event;
			}
		}
		if (event instanceof Card) {
			consumer.accept((Card) event);
		} else if (event.equals("timeout")) {
			listener.onTimeout();
		} else if (event.equals("misread")) {
			listener.onDecodeError();
		} else {
			listener.onError();
		}
	}

	/** A working key the server sent encrypted under this reader's master key. */
	public byte[] unwrap(String encryptedKey) {
		return crypt(Cipher.DECRYPT_MODE, masterKey, null, bytes(encryptedKey));
	}

	/** The card's track 2 (ASCII), encrypted under the given key (Triple DES ECB, zero padding). */
	public String encryptTrack(byte[] key) {
		return hex(crypt(Cipher.ENCRYPT_MODE, key, null, card.track2().getBytes()));
	}

	/** The track encrypted under the master key with a fresh random number as IV (Spos). */
	public String[] encryptTrackWithRandom() {
		byte[] random = random(8);
		return new String[] {hex(random), hex(crypt(Cipher.ENCRYPT_MODE, masterKey, random, card.track2().getBytes()))};
	}

	/** The ISO 9564 format 0 PIN block of the PIN and the card's number, under the PIN key. */
	public static String pinBlock(byte[] pinKey, String pan, String pin) {
		String pinField = ("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16);
		return encrypt(pinKey, hex(withPan(bytes(pinField), pan)));
	}

	/** XORs the PIN block's PAN field (the 12 digits before the check digit) into the 8 bytes. */
	public static byte[] withPan(byte[] block, String pan) {
		String digits = "000000000000" + pan.substring(0, pan.length() - 1);
		byte[] panField = bytes("0000" + digits.substring(digits.length() - 12));
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		return block;
	}

	/** Hex data (zero-padded to 8 bytes) encrypted under the key, as hex. */
	public static String encrypt(byte[] key, String data) {
		return hex(crypt(Cipher.ENCRYPT_MODE, key, null, bytes(data)));
	}

	/** ANSI X9.9 MAC of the hex data (zero padding): the last CBC block, as 16 hex digits. */
	public static String mac(byte[] key, String data) {
		byte[] out = crypt(Cipher.ENCRYPT_MODE, key, new byte[8], bytes(data));
		return hex(out).substring(out.length * 2 - 16);
	}

	/** Triple DES (an 8-byte key is single DES) without padding; data is zero-padded to 8 bytes. */
	public static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) {
		try {
			byte[] full = new byte[24];
			for (int i = 0; i < 24; i++) {
				full[i] = key[i % key.length];
			}
			byte[] padded = new byte[(data.length + 7) / 8 * 8];
			System.arraycopy(data, 0, padded, 0, data.length);
			Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
			SecretKeySpec spec = new SecretKeySpec(full, "DESede");
			if (iv == null) {
				cipher.init(mode, spec);
			} else {
				cipher.init(mode, spec, new IvParameterSpec(iv));
			}
			return cipher.doFinal(padded);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static byte[] random(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	public static String hex(byte[] bytes) {
		return HexUtil.bytesToHex(bytes);
	}

	public static byte[] bytes(String hex) {
		return HexUtil.hexToBytes(hex);
	}
}
