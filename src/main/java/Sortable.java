/**
 * 可排序对象，Tools.sort按getSortValue排序
 */
public interface Sortable {

	/**
	 * Tools.sort compares only this value, and equal values keep their input order.
	 */
	public short getSortValue();
}
