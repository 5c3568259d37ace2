/**
 * Stands in for the pay and account kit's form listener: the component fired (or the return soft key's).
 */
public interface BrowserListener {
	void compBack(BComponent comp);
}
