/*
 * Part of the back-end stand-in (see Backend): real-name authentication in three steps, the
 * pictures it needs, and super authentication. P77023 gives what the server holds, P77024 a terminal's type by its id,
 * P77025 takes the person, shop and settlement account (status 7, incomplete), 199021 keeps an
 * uploaded picture, P77022 takes the four pictures (status 5, under review); 199031, 199032 and
 * 199035 list provinces, a province's cities and banks. Super authentication (199054, Spos
 * 1990055) is a signed swipe of the merchant's credit card, paid as Payments takes a card, with the
 * card's uploaded picture: it moves SUPERSTATUS to 2 (under review). Areas, banks and the seeded merchants'
 * details are data files in stubs/server/data; the terminals are Terminals' inventory.
 */
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealName {
	private static final String[] REQUIRED = {"USERNAME", "IDNUMBER", "MERNAME", "SCOBUS", "MERADDRESS",
			"BANKAREA", "BIGBANKCOD", "BANKNAM", "BANKACCOUNT", "TERMID"};
	private static final List<String> FILE_TYPES = List.of("MYPIC", "IDPIC", "IDPIC2", "CARDPIC", "CREDITPIC");

	/** An uploaded picture: whose it is, its FILETYPE and its bytes. */
	public static final class Picture {
		public final String phone;
		public final String type;
		public final byte[] data;

		Picture(String phone, String type, byte[] data) {
			this.phone = phone;
			this.type = type;
			this.data = data;
		}
	}

	private final Users users;
	/** Area code to name, and a city's code to its province's code. */
	private final Map<String, String> areas = new LinkedHashMap<String, String>();
	private final Map<String, String> provinceOf = new HashMap<String, String>();
	private final Map<String, String[]> banks = new LinkedHashMap<String, String[]>();
	/** Per phone, the details last taken by P77025 (under its field names) and the picture names. */
	private final Map<String, Map<String, String>> details = new HashMap<String, Map<String, String>>();
	private final Map<String, Picture> pictures = new HashMap<String, Picture>();

	private final Terminals terminals;
	private final Payments payments;

	RealName(Backend backend, Users users, Terminals terminals, Payments payments) {
		this.users = users;
		this.terminals = terminals;
		this.payments = payments;
		for (String[] area : rows("areas.tsv")) {
			areas.put(area[0], area[1]);
			if (area.length > 2) {
				provinceOf.put(area[0], area[2]);
			}
		}
		for (String[] bank : rows("banks.tsv")) {
			banks.put(bank[0], bank);
		}
		List<String[]> merchants = rows("merchants.tsv");
		for (String[] merchant : merchants.subList(1, merchants.size())) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (int i = 1; i < merchant.length; i++) {
				fields.put(merchants.get(0)[i], merchant[i]);
			}
			details.put(merchant[0], fields);
		}
		backend.route("P77023", this::saved);
		backend.route("P77024", Backend.SHARED, Backend.SHARED, this::terminalType);
		backend.route("P77025", this::takeDetails);
		backend.route("P77022", Backend.DYNAMIC, Backend.REPLACE, this::takePictures);
		backend.plain("199021", this::upload);
		backend.route("199031", Backend.SHARED, Backend.SHARED, request -> areaList(null));
		backend.route("199032", request -> areaList(request.get("PARCOD")));
		backend.route("199035", this::bankList);
		backend.route("199054", this::superAuth);
		backend.route("1990055", this::superAuth);
	}

	/** The picture uploaded under this file name, or null. */
	public Picture picture(String fileName) {
		return pictures.get(fileName);
	}

	/** The details the server holds for the merchant, or null. */
	public Map<String, String> details(String phone) {
		return details.get(phone);
	}

	private static List<String[]> rows(String file) {
		try {
			List<String[]> rows = new ArrayList<String[]>();
			for (String line : Files.readAllLines(Path.of("stubs", "server", "data", file))) {
				if (!line.startsWith("#") && !line.isBlank()) {
					rows.add(line.split("\t"));
				}
			}
			return rows;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Backend.Reply saved(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		Backend.Reply reply = Backend.Reply.ok().put("STATUS", user.status);
		Map<String, String> held = details.get(user.phone);
		if (held != null) {
			reply.put("MERCNAM", held.get("MERNAME")).put("ACTNAM", held.get("USERNAME"))
					.put("SCOBUS", held.get("SCOBUS")).put("ADDRESS", held.get("MERADDRESS"))
					.put("BIGBANKNAM", held.get("BIGBANKNAM")).put("BIGBANKCOD", held.get("BIGBANKCOD"))
					.put("OPNBNK", held.get("BANKNAM")).put("ACTNO", held.get("BANKACCOUNT"))
					.put("CORPORATEIDENTITY", held.get("IDNUMBER")).put("TERMNO", held.get("TERMID"))
					.put("BANKAREA", held.get("BANKAREA")).put("PROCOD", provinceOf.get(held.get("BANKAREA")));
		}
		return reply;
	}

	private Backend.Reply terminalType(Map<String, String> request) {
		Terminals.Terminal terminal = terminals.terminal(request.get("TermId"));
		return terminal == null ? Backend.Reply.fail("000003", "终端号不存在")
				: Backend.Reply.ok().put("TERMTYPE", terminal.model);
	}

	private Backend.Reply takeDetails(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		for (String field : REQUIRED) {
			if (request.get(field) == null || request.get(field).isBlank()) {
				return Backend.Reply.fail("200001", "请将信息填写完整");
			}
		}
		if (!provinceOf.containsKey(request.get("BANKAREA"))) {
			return Backend.Reply.fail("200001", "开户地区有误");
		}
		if (!banks.containsKey(request.get("BIGBANKCOD"))) {
			return Backend.Reply.fail("200001", "开户银行有误");
		}
		if (!request.get("USERNAME").equals(request.get("BANKUSERNAME"))) {
			return Backend.Reply.fail("200001", "开户名必须和申请人姓名一致");
		}
		Terminals.Terminal terminal = terminals.terminal(request.get("TERMID"));
		if (terminal == null) {
			return Backend.Reply.fail("000003", "终端号不存在");
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(request);
		fields.remove("TRANCODE");
		fields.remove("PACKAGEMAC");
		details.put(user.phone, fields);
		user.status = "7";
		user.merchantName = request.get("MERNAME");
		user.accountName = request.get("USERNAME");
		user.accountNo = request.get("BANKACCOUNT");
		user.openBank = request.get("BANKNAM");
		user.termNo = request.get("TERMID");
		user.termType = terminal.model;
		return Backend.Reply.ok().put("TERMTYPE", terminal.model);
	}

	private Backend.Reply takePictures(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		Map<String, String> held = details.get(user.phone);
		if (held == null) {
			return Backend.Reply.fail("200001", "请先提交实名资料");
		}
		for (String field : new String[] {"MYPIC", "IDPICURL", "CARDPIC2", "CARDPIC"}) {
			Picture picture = pictures.get(request.get(field));
			if (picture == null || !picture.phone.equals(user.phone)) {
				return Backend.Reply.fail("200001", "请先上传图片");
			}
			held.put(field, request.get(field));
		}
		user.status = "5";
		return Backend.Reply.ok();
	}

	private Backend.Reply superAuth(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		Picture picture = pictures.get(request.get("CREDITPIC"));
		if (picture == null || !picture.phone.equals(user.phone) || !"CREDITPIC".equals(picture.type)) {
			return Backend.Reply.fail("200001", "请先上传信用卡照片");
		}
		return payments.signedSale(user, request, yuan -> user.superStatus = "2");
	}

	/** 199021: a plain form, answered in JSON with the name the picture is kept under. */
	private String upload(Map<String, String> form) {
		String phone = form.get("PHONENUMBER");
		String type = form.get("FILETYPE");
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(form.getOrDefault("PHOTOS", ""));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (users.get(phone) == null) {
			return "{\"RSPCOD\":\"000002\",\"RSPMSG\":\"用户登录用户名不存在\"}";
		}
		if (!FILE_TYPES.contains(type) || data.length == 0) {
			return "{\"RSPCOD\":\"200001\",\"RSPMSG\":\"图片有误，请重新拍照\"}";
		}
		String name = phone + "_" + type + "_" + (pictures.size() + 1) + ".jpg";
		pictures.put(name, new Picture(phone, type, data));
		return "{\"RSPCOD\":\"00\",\"FILENAME\":\"" + name + "\"}";
	}

	private Backend.Reply areaList(String province) {
		Backend.Reply reply = Backend.Reply.ok();
		for (Map.Entry<String, String> area : areas.entrySet()) {
			String parent = provinceOf.get(area.getKey());
			if (province == null ? parent == null : province.equals(parent)) {
				Map<String, String> record = new LinkedHashMap<String, String>();
				record.put("AREACOD", area.getKey());
				record.put("AREANAM", area.getValue());
				reply.record(record);
			}
		}
		return reply;
	}

	private Backend.Reply bankList(Map<String, String> request) {
		Backend.Reply reply = Backend.Reply.ok();
		for (String[] bank : banks.values()) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("BANKCOD", bank[0]);
			record.put("BANKNAM", bank[1]);
			record.put("BANKNO", bank[2]);
			record.put("SHOWBANKNAME", bank[3]);
			reply.record(record);
		}
		return reply;
	}
}
