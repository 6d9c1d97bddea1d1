/*
 * Part of the back-end stand-in (see Backend): a merchant's details (199022), account balance
 * (199026), settlement account (199027) and withdrawals (199025). A withdrawal checks the log-in
 * password and the balance; a fast one (PAYTYPE 1) needs super-authentication and pays a fee of
 * 2 yuan.
 */
package backend;

import java.math.BigDecimal;
import java.util.Map;

public final class Merchants {
	public static final BigDecimal FAST_FEE = new BigDecimal("2.00");

	private final Users users;
	private final Ledger ledger;

	Merchants(Backend backend, Users users, Ledger ledger) {
		this.users = users;
		this.ledger = ledger;
		backend.route("199022", this::details);
		backend.route("199026", this::account);
		backend.route("199027", Backend.REPLACE, Backend.REPLACE, this::settlementAccount);
		backend.route("199025", Backend.REPLACE, Backend.REPLACE, this::withdraw);
	}

	private Backend.Reply details(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		return Backend.Reply.ok().put("MERNAM", user.merchantName).put("ACTNO", user.accountNo)
				.put("ACTNAM", user.accountName).put("OPNBNK", user.openBank)
				.put("CASH_AC_BAL", user.balance.toPlainString()).put("STATUS", user.status)
				.put("SUPERSTATUS", user.superStatus);
	}

	private Backend.Reply account(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		return Backend.Reply.ok().put("CASHBAL", user.balance.toPlainString())
				.put("CASHACBAL", user.balance.toPlainString()).put("ACTNO", user.accountNo)
				.put("ACSTATUS", user.accountStatus)
				.put("RSPMSG", "0".equals(user.accountStatus) ? "成功" : "2".equals(user.accountStatus) ? "账户已冻结" : "账户已注销");
	}

	private Backend.Reply settlementAccount(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		return Backend.Reply.ok().put("ACTNAM", user.accountName).put("ACTNO", user.accountNo);
	}

	private Backend.Reply withdraw(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		if (!user.password.equals(request.get("PASSWORD"))) {
			return Backend.Reply.fail("100002", "用户密码错误");
		}
		if (!"0".equals(user.accountStatus)) {
			return Backend.Reply.fail("300004", "账户已冻结");
		}
		boolean fast = "1".equals(request.get("PAYTYPE"));
		if (fast && !"0".equals(user.superStatus)) {
			return Backend.Reply.fail("300004", "快速提现需先通过超级认证");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(request.get("PAYAMT"));
		} catch (RuntimeException e) {
			return Backend.Reply.fail("200001", "提现金额有误");
		}
		BigDecimal fee = fast ? FAST_FEE : BigDecimal.ZERO;
		if (amount.signum() <= 0 || amount.add(fee).compareTo(user.balance) > 0) {
			return Backend.Reply.fail("600001", "余额不足");
		}
		user.balance = user.balance.subtract(amount).subtract(fee);
		ledger.withdrawal(user.phone, amount, fee);
		return Backend.Reply.ok().put("RSPMSG", "提现申请已受理");
	}
}
