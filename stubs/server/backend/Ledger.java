/*
 * Part of the back-end stand-in (see Backend): the records of each merchant. Sales make the
 * daybook (199008) and the receipt (199036); withdrawals (199041) and repayments, top-ups and
 * transfers (199040) make the history. The seeded merchant starts with three of today's sales.
 */
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Ledger {
	/** Sale, purchase and reversal codes as the daybook knows them. */
	public static final String SALE = "0200000000";

	private final Users users;
	public final List<Map<String, String>> sales = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> withdrawals = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> services = new ArrayList<Map<String, String>>();
	private int logNo = 100000;

	Ledger(Backend backend, Users users) {
		this.users = users;
		backend.route("199008", this::daybook);
		backend.route("199036", this::receipt);
		backend.route("199040", Backend.SHARED, Backend.SHARED, this::serviceHistory);
		backend.route("199041", Backend.SHARED, Backend.SHARED, this::withdrawalHistory);
		sale("13800138000", "6222021234567890123", "125.00", SALE, "S");
		sale("13800138000", "6225889876543210", "38.50", SALE, "S");
		sale("13800138000", "6222021234567890123", "20.00", "0200200000", "S");
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** Records a sale of today and gives its LOGNO. */
	public String sale(String phone, String card, String yuan, String code, String status) {
		Map<String, String> sale = new LinkedHashMap<String, String>();
		sale.put("PHONENUMBER", phone);
		sale.put("TXNAMT", String.format("%012d", new BigDecimal(yuan).movePointRight(2).longValueExact()));
		sale.put("SYSDAT", now());
		sale.put("MERNAM", users.get(phone).merchantName);
		sale.put("LOGDAT", now().substring(0, 8));
		sale.put("LOGNO", String.valueOf(++logNo));
		sale.put("CRDNO", card);
		sale.put("TXNCD", code);
		sale.put("TXNSTS", status);
		sale.put("GETFLAG", "0");
		sales.add(sale);
		return sale.get("LOGNO");
	}

	/** Records a withdrawal or a card service (TXNTYP C repayment, P top-up, T transfer). */
	void withdrawal(String phone, BigDecimal amount, BigDecimal fee) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("PHONENUMBER", phone);
		record.put("CREATEDATETIME", now());
		record.put("PAYAMT", amount.toPlainString());
		record.put("FEEAMT", fee.signum() == 0 ? "0" : fee.toPlainString());
		withdrawals.add(record);
	}

	public String service(String phone, String type, String card, String yuan) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("LOGNO", String.valueOf(++logNo));
		record.put("PHONENUMBER", phone);
		record.put("TXNTYP", type);
		record.put("SYSDAT", now());
		record.put("ACTUALAMT", yuan);
		record.put("TXNSTS", "S");
		record.put("CRDNO", card);
		services.add(record);
		return record.get("LOGNO");
	}

	private static Backend.Reply list(List<Map<String, String>> records, String phone, String type) {
		Backend.Reply reply = Backend.Reply.ok();
		for (Map<String, String> record : records) {
			if (record.get("PHONENUMBER").equals(phone) && (type == null || type.equals(record.get("TXNTYP")))) {
				Map<String, String> fields = new LinkedHashMap<String, String>(record);
				fields.remove("PHONENUMBER");
				fields.remove("TXNTYP");
				reply.record(fields);
			}
		}
		return reply;
	}

	private Backend.Reply daybook(Map<String, String> request) {
		String today = now().substring(0, 8);
		List<Map<String, String>> todays = new ArrayList<Map<String, String>>();
		for (Map<String, String> sale : sales) {
			if (sale.get("LOGDAT").equals(today)) {
				todays.add(sale);
			}
		}
		return list(todays, request.get("PHONENUMBER"), null);
	}

	private Backend.Reply receipt(Map<String, String> request) {
		for (Map<String, String> sale : sales) {
			if (sale.get("LOGNO").equals(request.get("LOGNO"))) {
				String code = sale.get("TXNCD");
				return Backend.Reply.ok().put("MERCNAM", sale.get("MERNAM"))
						.put("MERCID", users.get(sale.get("PHONENUMBER")).termNo)
						.put("TXNTYP", SALE.equals(code) ? "消费" : "0200200000".equals(code) ? "消费撤销" : "其他")
						.put("TXNDATE", sale.get("SYSDAT"))
						.put("TXNAMT", new BigDecimal(sale.get("TXNAMT")).movePointLeft(2).toPlainString());
			}
		}
		return Backend.Reply.fail("200003", "交易不存在");
	}

	private Backend.Reply serviceHistory(Map<String, String> request) {
		return list(services, request.get("PHONENUMBER"), request.get("TXNTYP"));
	}

	private Backend.Reply withdrawalHistory(Map<String, String> request) {
		return list(withdrawals, request.get("PHONENUMBER"), null);
	}
}
