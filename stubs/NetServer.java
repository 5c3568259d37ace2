import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Stands in for the game's server that NetPay talked to (none can be reached): accounts and best scores kept
 * in a record store, so they last from run to run; every answer is computed from what was sent. A refusal
 * throws an Exception with the text for the player.
 */
public class NetServer {
	static final String RMS = "netpay_server";
	private static Hashtable users; // user -> {password, phone, nickname}
	private static Hashtable scores; // gameID + "\t" + user -> best score

	/**
	 * args: {user, password, ...}; act 4 and 15 add phone, nickname; 9 and 14 add gameID (n1 the score);
	 * 8 is {user or "", "", gameID} with n1 the first rank and n2 the row count.
	 */
	static synchronized String answer(int act, String[] args, int n1, int n2) throws Exception {
		load();
		if (act == 4) {
			if (users.containsKey(args[0])) {
				throw new Exception("该账号已被注册");
			}
			users.put(args[0], new String[] { args[1], args[2], args[3] });
			save();
			return "ok";
		}
		if (act == 8) {
			return ranking(args[2], args[0], n1, n2);
		}
		String[] u = (String[]) users.get(args[0]);
		if (u == null) {
			throw new Exception("账号不存在");
		}
		if (!u[0].equals(args[1])) {
			throw new Exception("密码错误");
		}
		if (act == 3) {
			return "nickname=" + u[2] + "\nphonenumber=" + u[1] + "\ncoin=0\ndiscount=100";
		} else if (act == 5) {
			throw new Exception("购买失败，暂不支持此支付方式");
		} else if (act == 15) {
			u[1] = args[2];
			u[2] = args[3];
			save();
			return "ok";
		}
		String key = args[2] + "\t" + args[0];
		Integer best = (Integer) scores.get(key);
		if (act == 9) {
			return best == null ? "0" : best.toString();
		}
		// 14: only a higher score is kept
		if (best == null || n1 > best.intValue()) {
			scores.put(key, new Integer(n1));
			save();
		}
		return "ok";
	}

	private static String ranking(String gameID, String user, int start, int count) {
		Vector rows = new Vector(); // {user, Integer}, highest first, equal scores by name
		String pre = gameID + "\t";
		for (Enumeration e = scores.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.startsWith(pre)) {
				String name = k.substring(pre.length());
				int s = ((Integer) scores.get(k)).intValue();
				int i = 0;
				while (i < rows.size()) {
					Object[] r = (Object[]) rows.elementAt(i);
					int rs = ((Integer) r[1]).intValue();
					if (s > rs || (s == rs && name.compareTo((String) r[0]) < 0)) {
						break;
					}
					i++;
				}
				rows.insertElementAt(new Object[] { name, new Integer(s) }, i);
			}
		}
		StringBuffer sb = new StringBuffer("rank:\n");
		int myRank = 0;
		int myScore = 0;
		for (int i = 0; i < rows.size(); i++) {
			Object[] r = (Object[]) rows.elementAt(i);
			if (r[0].equals(user)) {
				myRank = i + 1;
				myScore = ((Integer) r[1]).intValue();
			}
			if (i + 1 >= start && i + 1 < start + count) {
				String nick = ((String[]) users.get(r[0]))[2];
				sb.append((i + 1) + "\t" + r[0] + "\t" + (nick.equals("") ? "0" : nick) + "\t" + r[1] + "\n");
			}
		}
		sb.append("rankEnd");
		if (!user.equals("")) {
			sb.append("\nyourRank=" + myRank + "\nyourScore=" + myScore);
		}
		return sb.toString();
	}

	private static void load() throws Exception {
		users = new Hashtable();
		scores = new Hashtable();
		RecordStore rs = RecordStore.openRecordStore(RMS, true);
		try {
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int n = in.readInt(); n > 0; n--) {
					users.put(in.readUTF(), new String[] { in.readUTF(), in.readUTF(), in.readUTF() });
				}
				for (int n = in.readInt(); n > 0; n--) {
					scores.put(in.readUTF(), new Integer(in.readInt()));
				}
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	private static void save() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeInt(users.size());
		for (Enumeration e = users.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			String[] u = (String[]) users.get(k);
			out.writeUTF(k);
			out.writeUTF(u[0]);
			out.writeUTF(u[1]);
			out.writeUTF(u[2]);
		}
		out.writeInt(scores.size());
		for (Enumeration e = scores.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			out.writeUTF(k);
			out.writeInt(((Integer) scores.get(k)).intValue());
		}
		byte[] data = bos.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(RMS, true);
		try {
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}
}
