/* Stand-in for a companion app that host scripts ask through intents, another program on a real device. */
package stubs.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Answers a check-digit request (action CHECK_DIGIT, string extra "code": the digits of a GS1 code without its last
 * digit) with a broadcast to the request's "responseAction" carrying "full", the code with its check digit. A code
 * that is not all digits gets "error" instead.
 */
public final class CheckDigitStandIn extends BroadcastReceiver {
	public static final String CHECK_DIGIT = "com.zalbevel.example.CHECK_DIGIT";

	public static void register(Context context) {
		context.registerReceiver(new CheckDigitStandIn(), new IntentFilter(CHECK_DIGIT));
	}

	@Override
	public void onReceive(Context context, Intent request) {
		String responseAction = request.getStringExtra("responseAction");
		if (responseAction == null || responseAction.isEmpty()) return;
		String code = request.getStringExtra("code");
		Intent answer = new Intent(responseAction);
		if (code == null || !code.matches("[0-9]+")) {
			answer.putExtra("error", "not a code: " + code);
		} else {
			// GS1: from the right, digits weigh 3, 1, 3, ...
			int sum = 0;
			for (int i = 0; i < code.length(); i++) {
				sum += (code.charAt(code.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
			}
			answer.putExtra("full", code + (10 - sum % 10) % 10);
		}
		context.sendBroadcast(answer);
	}
}
