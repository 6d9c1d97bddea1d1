/*
 * Part of the back-end stand-in (see Backend): the acquirer for card payments taken through the
 * readers. It lists a merchant's payment channels (199038), takes a signed payment (199053, Spos
 * 1990052), tells a card's balance (199007, Spos 199071), repays a credit card, transfers and tops
 * up a phone (708102, 708101, 708103) and sends a receipt to a phone (199037). The paying card's
 * PAN and PIN are recovered with the working keys the terminal was given at sign-in, and the card
 * is checked and debited in the card store (Cards).
 */
package backend;

import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class Payments {
	/** The seeds the reader tasks encrypt with: BBposEmv, Xpos and Spos, Bpos. */
	static final String[] READER_SEEDS = {"YOUR_KEY_FACTOR", Backend.DYNAMIC, "REQUEST_KEY_PLACEHOLDER"};

	public final Cards cards = new Cards();
	/** The receipts sent by 199037: LOGNO to the phone it went to (there is no SMS gateway). */
	public final Map<String, String> tickets = new HashMap<String, String>();
	private final Map<String, List<String[]>> channels = new HashMap<String, List<String[]>>();
	private final Users users;
	private final Ledger ledger;
	private final Terminals terminals;

	Payments(Backend backend, Users users, Ledger ledger, Terminals terminals) {
		this.users = users;
		this.ledger = ledger;
		this.terminals = terminals;
		channel("13800138000", "标准类(0.78%)", "1", "0.0078");
		channel("13800138000", "优惠类(0.38%)", "2", "0.0038");
		backend.route("199038", Backend.SHARED, Backend.SHARED, this::channels);
		backend.route("199037", this::sendTicket);
		backend.route("199053", this::purchase);
		backend.route("1990052", this::purchase);
		backend.routeAnySeed("199007", this::balance, READER_SEEDS);
		backend.route("199071", this::balance);
		backend.routeAnySeed("708101", request -> service("T", request), READER_SEEDS);
		backend.routeAnySeed("708102", request -> service("C", request), READER_SEEDS);
		backend.routeAnySeed("708103", request -> service("P", request), READER_SEEDS);
	}

	/** Gives the merchant a payment channel at the rate (a fraction of the amount). */
	public void channel(String phone, String name, String id, String rate) {
		channels.computeIfAbsent(phone, p -> new ArrayList<String[]>()).add(new String[] {name, id, rate});
	}

	private Backend.Reply channels(Map<String, String> request) {
		Backend.Reply reply = Backend.Reply.ok();
		for (String[] channel : channels.getOrDefault(request.get("PHONENUMBER"), new ArrayList<String[]>())) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("IDFCHANNEL", channel[0]);
			record.put("IDFID", channel[1]);
			reply.record(record);
		}
		return reply;
	}

	private Backend.Reply purchase(Map<String, String> request) {
		Users.User merchant = users.get(request.get("PHONENUMBER"));
		if (merchant == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		BigDecimal rate = null;
		for (String[] channel : channels.getOrDefault(merchant.phone, new ArrayList<String[]>())) {
			if (channel[1].equals(request.get("IDFID"))) {
				rate = new BigDecimal(channel[2]);
			}
		}
		if (rate == null) {
			return Backend.Reply.fail("200001", "该商户尚未配置此支付通道");
		}
		BigDecimal fee = rate;
		return signedSale(merchant, request, yuan -> merchant.balance = merchant.balance.add(yuan)
				.subtract(yuan.multiply(fee).setScale(2, RoundingMode.HALF_UP)));
	}

	/**
	 * A signed sale of CTXNAT cents paid by the swiped card and booked to the user; paid gets the
	 * yuan once the card has paid. The answer carries the sale's LOGNO, or the decline.
	 */
	Backend.Reply signedSale(Users.User user, Map<String, String> request, Consumer<BigDecimal> paid) {
		if (request.get("ELESIGNA") == null || request.get("ELESIGNA").isEmpty()) {
			return Backend.Reply.fail("200001", "缺少持卡人签名");
		}
		long cents = Long.parseLong(request.get("CTXNAT"));
		Swipe swipe = swiped(request);
		Backend.Reply decline = pay(swipe, cents);
		if (decline != null) {
			return decline;
		}
		BigDecimal yuan = BigDecimal.valueOf(cents, 2);
		paid.accept(yuan);
		return Backend.Reply.ok().put("LOGNO", ledger.sale(user.phone, swipe.pan, yuan.toPlainString(), Ledger.SALE, "S"));
	}

	private Backend.Reply balance(Map<String, String> request) {
		Swipe swipe = swiped(request);
		Backend.Reply decline = pay(swipe, 0);
		if (decline != null) {
			return decline;
		}
		return Backend.Reply.ok().put("BALINF", String.valueOf(cards.get(swipe.pan).balance));
	}

	/** A repayment (C) or transfer (T) to a card the store holds, or a top-up (P) of a phone, paid by the swiped card. */
	private Backend.Reply service(String type, Map<String, String> request) {
		Users.User merchant = users.get(request.get("SELLTEL_B"));
		if (merchant == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		boolean topUp = "P".equals(type);
		String target = topUp ? request.get("phoneNumber_B") : request.get("CRDNO1_B");
		if (target == null || target.isEmpty()) {
			return Backend.Reply.fail("200001", topUp ? "缺少充值手机号" : "缺少收款卡号");
		}
		Cards.Card payee = topUp ? null : cards.get(target);
		if (!topUp && payee == null) {
			return Backend.Reply.fail("000005", "收款卡号不存在，请核对卡号");
		}
		long cents = Long.parseLong(request.get("TXNAMT_B"));
		Swipe swipe = swiped(request);
		Backend.Reply decline = pay(swipe, cents);
		if (decline != null) {
			return decline;
		}
		if (payee != null) {
			payee.balance += cents;
		}
		String yuan = BigDecimal.valueOf(cents, 2).toPlainString();
		return Backend.Reply.ok().put("LOGNO", ledger.service(merchant.phone, type, target, yuan));
	}

	/** Debits the swiped card by the cents; null when it paid, else the decline. */
	private Backend.Reply pay(Swipe swipe, long cents) {
		Backend.Reply decline = swipe.decline != null ? swipe.decline : cards.decline(swipe.pan, swipe.pin, cents);
		if (decline == null) {
			cards.get(swipe.pan).balance -= cents;
		}
		return decline;
	}

	private Backend.Reply sendTicket(Map<String, String> request) {
		for (Map<String, String> sale : ledger.sales) {
			if (sale.get("LOGNO").equals(request.get("LOGNO"))) {
				tickets.put(request.get("LOGNO"), request.get("PHONENUMBER"));
				return Backend.Reply.ok();
			}
		}
		return Backend.Reply.fail("200003", "交易不存在");
	}

	/** The paying card as the terminal read it: its PAN and PIN, or why they could not be had. */
	private static final class Swipe {
		String pan;
		String pin;
		Backend.Reply decline;
	}

	/**
	 * Undoes what the terminal sent: the track under its track key (Spos: under its master key
	 * with the random number), the PIN block under its PIN key (Spos: the app's cipher of the
	 * clear PIN), and checks its MAC over the fields the swipe task put into it.
	 */
	private Swipe swiped(Map<String, String> request) {
		Swipe swipe = new Swipe();
		String id = field(request, "TERMINALNUMBER");
		Terminals.Terminal terminal = id == null ? null : terminals.terminal(id);
		boolean spos = terminal != null && terminal.model.endsWith("SKTPOS");
		if (terminal == null || !spos && terminal.trackKey == null) {
			swipe.decline = Backend.Reply.fail("000003", "无效终端");
			return swipe;
		}
		try {
			String track2 = terminals.track(id, either(request, "TRACK", "Track2_B"),
					spos ? either(request, "CRDNO", "RAND_B") : null);
			swipe.pan = track2.substring(0, track2.indexOf('='));
			String pinBlock = either(request, "TPINBLK", "CRDNOJLN_B");
			swipe.pin = spos ? CipherUtil.decrypt(pinBlock, DigestUtil.digest(Backend.DYNAMIC)) : terminals.pin(id, swipe.pan, pinBlock);
		} catch (RuntimeException e) {
			swipe.decline = Backend.Reply.fail("000004", "读卡数据有误，请核对卡片信息");
			return swipe;
		}
		if (!spos && !macMatches(terminal, request)) {
			swipe.decline = Backend.Reply.fail("100001", "MAC校验错误");
		}
		return swipe;
	}

	/** The field under its purchase name, or under the other name of the "_B" form. */
	private static String either(Map<String, String> request, String name, String other) {
		return request.containsKey(name) ? request.get(name) : request.get(other);
	}

	/** The field under its purchase name or its "_B" name (TERMINALNUMBER_B, TSeqNo_B, ...). */
	private static String field(Map<String, String> request, String name) {
		for (Map.Entry<String, String> entry : request.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name) || entry.getKey().equalsIgnoreCase(name + "_B")) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * The swipe tasks MAC the code (0-prefixed to even length), the amount (not for a balance),
	 * sequence number, time, date and the hex of the terminal id's characters: from the 5th with a
	 * zero pad for the EMV reader, from the 3rd for the others. Xpos sends all 16 hex digits.
	 */
	private boolean macMatches(Terminals.Terminal terminal, Map<String, String> request) {
		String code = request.get("TRANCODE");
		boolean balance = code.equals("199007");
		boolean emv = terminal.model.equals("BBPOS-EMV");
		StringBuilder data = new StringBuilder(code.length() % 2 == 0 ? code : "0" + code);
		data.append(balance ? "" : either(request, "CTXNAT", "TXNAMT_B"));
		data.append(field(request, "TSEQNO")).append(field(request, "TTXNTM")).append(field(request, "TTXNDT"));
		for (char c : terminal.id.substring(emv ? 4 : 2).toCharArray()) {
			data.append(Integer.toHexString(c).toUpperCase());
		}
		data.append(!emv ? "" : balance ? "00000000000000" : "00");
		String mac = field(request, "MAC");
		String expected = terminals.mac(terminal.id, data.toString());
		return mac != null && mac.length() >= 8 && expected.startsWith(mac.toUpperCase());
	}
}
