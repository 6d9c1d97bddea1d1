/*
 * Part of the back-end stand-in (see Backend): log-in, registration with a verify code, the
 * forgotten password and the change of password. There is no SMS gateway: a verify code is
 * printed in the log and kept, and code(phone, type) gives it to tests.
 */
package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class Accounts {
	private final Users users;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	Accounts(Backend backend, Users users) {
		this.users = users;
		backend.route("199002", this::login);
		backend.route("199016", this::exists);
		backend.route("199018", Backend.SHARED, Backend.SHARED, this::sendCode);
		backend.route("199019", Backend.REPLACE, Backend.REPLACE, this::checkCode);
		backend.route("199001", this::register);
		backend.route("199004", this::setPassword);
		backend.route("199003", this::changePassword);
	}

	/** The verify code last sent to the phone for the type (100001 register, 100002 forget). */
	public String code(String phone, String type) {
		return codes.get(phone + "/" + type);
	}

	private Backend.Reply login(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		if (!user.password.equals(request.get("PASSWORD"))) {
			return Backend.Reply.fail("100002", "用户密码错误");
		}
		return Backend.Reply.ok().put("TERMTYPE", user.termType).put("TERMNO", user.termNo)
				.put("STATUS", user.status).put("CONTENT", "欢迎使用");
	}

	private Backend.Reply exists(Map<String, String> request) {
		return users.get(request.get("PHONENUMBER")) == null ? Backend.Reply.ok()
				: Backend.Reply.fail("01", "该手机号已注册");
	}

	private Backend.Reply sendCode(Map<String, String> request) {
		String phone = request.get("TOPHONENUMBER");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + request.get("TYPE"), code);
		System.out.println("[backend] verify code for " + phone + ": " + code);
		return Backend.Reply.ok();
	}

	private Backend.Reply checkCode(Map<String, String> request) {
		String phone = request.get("PHONENUMBER");
		String code = request.get("CHECKCODE");
		if (code == null || !(code.equals(codes.get(phone + "/100001")) || code.equals(codes.get(phone + "/100002")))) {
			return Backend.Reply.fail("200002", "验证码错误");
		}
		return Backend.Reply.ok();
	}

	private Backend.Reply register(Map<String, String> request) {
		String phone = request.get("PHONENUMBER");
		if (users.get(phone) != null) {
			return Backend.Reply.fail("01", "该手机号已注册");
		}
		if (!request.get("MSGCODE").equals(codes.remove(phone + "/100001"))) {
			return Backend.Reply.fail("200002", "验证码错误");
		}
		if (!request.get("PASSWORD").equals(request.get("CPASSWORD"))) {
			return Backend.Reply.fail("200001", "两次密码不一致");
		}
		users.add(phone, request.get("PASSWORD"));
		return Backend.Reply.ok();
	}

	private Backend.Reply setPassword(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		user.password = request.get("PASSWORDNEW");
		return Backend.Reply.ok();
	}

	private Backend.Reply changePassword(Map<String, String> request) {
		Users.User user = users.get(request.get("PHONENUMBER"));
		if (user == null) {
			return Backend.Reply.fail("000002", "用户登录用户名不存在");
		}
		if (!user.password.equals(request.get("PASSWORD"))) {
			return Backend.Reply.fail("100002", "原密码错误");
		}
		user.password = request.get("PASSWORDNEW");
		return Backend.Reply.ok();
	}
}
