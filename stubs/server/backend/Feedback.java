/*
 * Part of the back-end stand-in (see Backend): feedback the app's users send (199014), kept in
 * arrival order with the contact phone they gave.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Feedback {
	public final List<String[]> received = new ArrayList<String[]>();

	Feedback(Backend backend) {
		backend.route("199014", Backend.REPLACE, Backend.REPLACE, this::submit);
	}

	private Backend.Reply submit(Map<String, String> request) {
		String text = request.get("REFINFO");
		if (text == null || text.trim().isEmpty()) {
			return Backend.Reply.fail("200001", "反馈内容为空");
		}
		received.add(new String[] {request.get("PHONENUMBER"), text});
		return Backend.Reply.ok();
	}
}
