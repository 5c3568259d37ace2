/**
 * 线程池任务
 */
public interface ThreadTask {
	/**
	 * Takes no arguments, so each task carries whatever state it needs itself.
	 */
	public void exe();
}
