/*
 * Part of the back-end stand-in (see Backend): the merchants who use the app, each with their
 * log-in, merchant and real-name status, card reader and settlement account. Seeded with two
 * merchants; registration adds more.
 */
package backend;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Users {

	public static final class User {
		public final String phone;
		public String password;
		/** Real-name status: 0 verified, 6 not yet submitted, others see the app's VendorActivity. */
		public String status = "6";
		/** Super-authentication status: 0 passed, 1 not started, 2 under review, 3 rejected. */
		public String superStatus = "1";
		public String termType;
		public String termNo;
		public String merchantName;
		public String accountName;
		public String accountNo;
		public String openBank;
		public BigDecimal balance = new BigDecimal("0.00");
		/** Account status: 0 open, 2 frozen, others closed; anything but 0 stops withdrawals. */
		public String accountStatus = "0";

		User(String phone, String password) {
			this.phone = phone;
			this.password = password;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();

	Users() {
		User shop = add("13800138000", "123456");
		shop.status = "0";
		shop.superStatus = "0";
		shop.termType = "BBPOS-EMV";
		shop.termNo = "88000001";
		shop.merchantName = "张三便利店";
		shop.accountName = "张三";
		shop.accountNo = "6222020200112233445";
		shop.openBank = "工商银行北京分行";
		shop.balance = new BigDecimal("1000.00");
		add("13900139000", "654321");
	}

	public User get(String phone) {
		return users.get(phone);
	}

	public User add(String phone, String password) {
		User user = new User(phone, password);
		users.put(phone, user);
		return user;
	}
}
