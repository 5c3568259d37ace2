/*
 * Runs queued ThreadTask jobs on five worker threads that start as soon as init creates the
 * singleton. addTask and getTask share the taskVc queue under the static lock, and each worker
 * polls it every 30 ms and takes the oldest job first. distroy asks the workers to stop after
 * their current job and drops the singleton, so getInstance returns null until init runs again.
 */
import java.util.Vector;

public class ThreadPool {
	
	private final byte poolSize = 5;//线程池尺寸
	private Vector taskVc;
	private ThreadWorker[] workerArr;
	private static ThreadPool instance;
	private static byte[] lock = new byte[0];;
	
	private ThreadPool(){
		taskVc = new Vector();
		workerArr = new ThreadWorker[poolSize];
		
		for(byte i = 0; i < poolSize; i++){
			workerArr[i] = new ThreadWorker();
		}
	}
	
	public void addTask(ThreadTask task){
		synchronized(lock){
			taskVc.addElement(task);
		}
	}
	
	private ThreadTask getTask(){
		synchronized(lock){
			if(taskVc.isEmpty()){
				return null;
			}
			//取出第一个任务
			ThreadTask task = (ThreadTask) taskVc.elementAt(0);
			//把任务从任务列表里移除掉
			taskVc.removeElement(task);
			return task;
		}
	}
	
	public void distroy(){
		for(byte i = 0; i < poolSize; i++){
			workerArr[i].isRun = false;
		}
		instance = null;
	}
	
	class ThreadWorker extends Thread{
		private volatile boolean isRun = true;
		
		public ThreadWorker(){
			this.start();
		}
		
		@Override
		public void run(){
			while(isRun){
				// This emptiness check is made outside the lock, so getTask rechecks under the
				// lock and may return null when another worker took the job first.
				while(isRun && taskVc.isEmpty()){
					try{
						Thread.sleep(30);
					} catch (InterruptedException e){
						e.printStackTrace();
					}
				}
				ThreadTask task = getTask();
				if(task != null){
					// A failing task must not end the worker, or the pool runs short of threads.
					try{
						task.exe();
					} catch (RuntimeException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void init() {
		if(instance == null) {
			instance = new ThreadPool();
		}
	}
	
	public static ThreadPool getInstance() {
		return instance;
	}
}
