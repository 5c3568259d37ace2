/**
 * How a purchase ends, for UISms, PayCenter and JzyService: saveBuyInfo when the goods are to be given (before
 * chargeResult), chargeResult(0, info) paid, chargeResult(non 0, info) not paid.
 */
public interface PayListener {
	void chargeResult(int result, String info);

	void saveBuyInfo(String buyInfo);
}
