package cn.game189.sms;

/**
 * Stands in for the listener of the operator's SMS billing SDK: how a fee check ends.
 */
public interface SMSListener {
	void smsOK(String feeName);

	void smsFail(String feeName, int errorCode);

	void smsCancel(String feeName, int errorCode);
}
