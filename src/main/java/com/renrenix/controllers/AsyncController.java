/*
 * Runs AsyncJob objects off the calling thread and announces each finished job, with or without an
 * error, by sending MESSAGE_ASYNC_CALLBACK with the job through Messenger. Instant jobs get a
 * thread each. The rest join one priority-ordered queue that a single ActionPerformer thread
 * drains; execute starts that thread on demand, and it ends itself after 10 idle seconds. The
 * queue is both the lock and the wait/notify monitor shared by execute and that thread.
 */
package com.renrenix.controllers;

import com.renrenix.L;
import com.renrenix.ext.RenrenixThread;
import com.renrenix.ext.Queue;
import com.renrenix.messenger.Messenger;

public class AsyncController {

	private static volatile boolean isPerforming = false;
	private static ActionPerformer  actionPerformer = null;
	private static final Queue<AsyncJob> queue = new Queue<AsyncJob>();
	
	
	public static void execute(AsyncJob job) {
		
		if (job.isPerformInstantly()) {
			new InstantlyPerformer(job);
		} else {
			
			synchronized (queue) {
				
				// Insert before the first queued job (after the head) with a lower priority
				if (queue.size() > 1 && ! queue.contains(job)) {
					// Index 0 is never displaced, and equal priorities are passed over, so queued
					// priorities [0, 5, 3, -1] plus a job of 4 give [0, 5, 4, 3, -1].
					for (int i = 1; i < queue.size(); i++) {
						if (queue.get(i).getPriority() < job.getPriority()) {
							queue.add(i, job);
							break;
						}
					}
				}
				
				// A job already in the queue is neither moved nor added a second time; with fewer
				// than two queued jobs, or no lower priority found, the job goes at the end.
				if (! queue.contains(job)) queue.add(job);
				// Wakes the worker early if it is idling in its 10-second queue.wait.
				queue.notify();
			}
			
			synchronized (queue) {
				// Starts a new worker when none exists or the last one ended after its idle
				// timeout.
				if (actionPerformer == null || actionPerformer.getState() == Thread.State.TERMINATED) {
					actionPerformer = new ActionPerformer();
					actionPerformer.start();
				}
			}
			
		}
	}
	
	
	public static boolean isPerforming() {
		return isPerforming;
	}

	public static void setPerforming(boolean perform) {
		if (isPerforming != perform) isPerforming = perform;
	}
	
	
	public static Queue<AsyncJob> getQueue() {
		return queue;
	}

	
	private static class ActionPerformer extends RenrenixThread {

		@Override
		public void run() {

			
			AsyncJob job = null; 

			do {

				try {

					while (queue.size() > 0) {
						setPerforming(true);
						job = queue.pop();
						job.run();
						Messenger.sendMessageNOW(Messenger.MESSAGE_ASYNC_CALLBACK, job);
						setPerforming(false);
					}

					// Wait for new jobs; finish the thread if none arrive
					synchronized (queue) {
						if (queue.size() == 0) queue.wait(10000);
						if (queue.size() == 0) {
							actionPerformer = null;
							return;
						}
					}
					

				} catch (Exception e) {
					
					// The error is attached to the most recently popped job, and the callback is
					// still sent so listeners learn of the failure.
					setPerforming(false);
					if (job != null) job.setError(e);
					Messenger.sendMessageNOW(Messenger.MESSAGE_ASYNC_CALLBACK, job);
					L.e(e.toString());
				}
				
				
			} while (! interrupted());
			
		}
		
		
	}
	
	
	private static class InstantlyPerformer extends RenrenixThread {
		
		private AsyncJob job;
		
		public InstantlyPerformer(AsyncJob job) {
			this.job = job;
			start();
		}
		
		@Override
		public void run() {
			try {
				job.run();
			} catch (Exception e) {
				job.setError(e);
				L.e(e.toString());
			}
			Messenger.sendMessageNOW(Messenger.MESSAGE_ASYNC_CALLBACK, job);
		}
		
	}
	
	
}
