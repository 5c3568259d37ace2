/**
 * Stands in for the pay and account kit's client of the game's server. There is no server to reach: each
 * request is answered by NetServer, in-process, a moment later on its own thread, and always through
 * callBack(act, result, str): result 0 with the reply, otherwise 1 with a text for the player.
 */
public abstract class NetPay {
	public abstract void callBack(int act, int result, String str);

	public void login(String user, String pass) {
		send(3, new String[] { user, pass }, 0, 0);
	}

	public void register(String user, String pass, String phone, String nick) {
		send(4, new String[] { user, pass, phone, nick }, 0, 0);
	}

	public void pay(String user, String pass, String gid, String cid, String pid, String chargeCode,
			String subChargeCode, int coinPrice) {
		send(5, new String[] { user, pass }, coinPrice, 0);
	}

	public void queryRanking(String gameID, int type, String user, int start, int count) {
		send(8, new String[] { user, "", gameID }, start, count);
	}

	public void queryScore(String gameID, String user, String pass, int type) {
		send(9, new String[] { user, pass, gameID }, 0, 0);
	}

	public void uploadScoreEx(String user, String pass, String gameID, int type, int score, String cid,
			String data, int dataType) {
		send(14, new String[] { user, pass, gameID }, score, 0);
	}

	public void updateUserData(String user, String pass, String phone, String nick) {
		send(15, new String[] { user, pass, phone, nick }, 0, 0);
	}

	private void send(final int act, final String[] args, final int n1, final int n2) {
		new Thread() {
			public void run() {
				int result = 1;
				String str;
				try {
					Thread.sleep(300); // the answer comes after the caller has shown its tip
					str = NetServer.answer(act, args, n1, n2);
					result = 0;
				} catch (Exception e) {
					str = e.getMessage() != null ? e.getMessage() : "网络连接失败";
				}
				callBack(act, result, str);
			}
		}.start();
	}
}
