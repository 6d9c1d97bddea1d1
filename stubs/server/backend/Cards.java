/*
 * Part of the back-end stand-in (see Backend): the card issuer's side. Each card has its PIN, its
 * balance in cents, its expiry (yyMM) and its status; payments debit a card here, repayments and
 * transfers credit one. Seeded with a few cards of each kind a test needs.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Cards {
	public static final String ACTIVE = "0";
	public static final String LOST = "4";

	public static final class Card {
		public final String pan;
		public final String pin;
		public final String expiry;
		public String status = ACTIVE;
		/** The money on the card, in cents. */
		public long balance;

		Card(String pan, String pin, String expiry, long balance) {
			this.pan = pan;
			this.pin = pin;
			this.expiry = expiry;
			this.balance = balance;
		}
	}

	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();

	Cards() {
		add("6222021234567890123", "123456", "2812", 5000000);
		add("6217001234567890", "135790", "3006", 5000000);
		add("6225889876543210", "654321", "2912", 1000);
		add("6228480011223344", "111111", "2001", 5000000);
		add("6217000099887766", "222222", "3012", 5000000).status = LOST;
		add("4367420012345678", "333333", "3112", 0);
		add("6222020200998877665", "000000", "3112", 0);
	}

	public Card get(String pan) {
		return cards.get(pan);
	}

	public Card add(String pan, String pin, String expiry, long balance) {
		Card card = new Card(pan, pin, expiry, balance);
		cards.put(pan, card);
		return card;
	}

	/** Null when the card may pay the cents with this PIN, else the decline to answer. */
	Backend.Reply decline(String pan, String pin, long cents) {
		Card card = cards.get(pan);
		if (card == null) {
			return Backend.Reply.fail("000004", "无此卡号，请核对卡片信息");
		}
		if (LOST.equals(card.status)) {
			return Backend.Reply.fail("400004", "此卡已挂失");
		}
		if (card.expiry.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
			return Backend.Reply.fail("100004", "卡片已过期");
		}
		if (!card.pin.equals(pin)) {
			return Backend.Reply.fail("100002", "密码错误");
		}
		if (card.balance < cents) {
			return Backend.Reply.fail("600004", "余额不足");
		}
		return null;
	}
}
