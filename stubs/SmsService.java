/**
 * Stands in for the pay and account kit's SMS payment. Billing is not rebuilt: no message is sent; the form
 * says so, and going back reports chargeResult(1, ...). saveBuyInfo is never called.
 */
public class SmsService {
	private Browser browser;
	private PayListener listener;

	public SmsService(Browser browser) {
		this.browser = browser;
	}

	public void smsPay(int price, String chargeCode, String subChargeCode, String payInfo, PayListener listener) {
		show(payInfo, listener);
	}

	public void smsPay(String[] cmd, String[] number, String[] sendInfo, String payInfo, String chargeCode,
			PayListener listener) {
		show(payInfo, listener);
	}

	private void show(String payInfo, PayListener listener) {
		this.listener = listener;
		browser.add(new BLabel(payInfo + "\n \n短信未能发送，未扣费。", "\n"));
		browser.setOkReturnStr("", "返回");
	}

	public void compBack(BComponent comp) {
		if (comp.equals(browser.getReturnSoft())) {
			listener.chargeResult(1, "短信未能发送");
		}
	}
}
