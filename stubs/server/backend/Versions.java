/*
 * Part of the back-end stand-in (see Backend): the app's version record. 199015 compares the
 * version code the app sends with the current one and answers STATE "1" when a newer version
 * exists, "0" otherwise.
 */
package backend;

import java.util.Map;

public final class Versions {
	public int currentCode = 1;
	public String currentName = "1.0";
	public String downloadUrl = "http://127.0.0.1/smart.apk";
	public String detail = "修复已知问题";

	Versions(Backend backend) {
		backend.route("199015", this::check);
	}

	private Backend.Reply check(Map<String, String> request) {
		int installed;
		try {
			installed = Integer.parseInt(request.get("VERSIONCODE"));
		} catch (NumberFormatException e) {
			return Backend.Reply.fail("200001", "版本号缺失");
		}
		return Backend.Reply.ok().put("VERSIONNAME", currentName).put("DOWNLOADURL", downloadUrl)
				.put("VERSIONDETAIL", detail).put("STATE", currentCode > installed ? "1" : "0");
	}
}
