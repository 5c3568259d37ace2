package cn.game189.sms;

import org.meteoroid.core.MeteoroidActivity;

/**
 * Stands in for the operator's SMS billing SDK. Billing is not rebuilt: no message is sent and nothing is
 * paid, checkFee answers smsCancel a moment later on another thread, smsOK only while a test set paid.
 */
public class SMS {
	public static boolean paid;// test hook: answer smsOK

	public static void checkFee(final String feeName, MeteoroidActivity activity, final SMSListener listener,
			String feeCode, String tip, String okInfo) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				if (paid) {
					listener.smsOK(feeName);
				} else {
					listener.smsCancel(feeName, 1);
				}
			}
		}.start();
	}
}
