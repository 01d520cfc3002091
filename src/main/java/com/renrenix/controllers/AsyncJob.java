/*
 * Base class for work handed to AsyncController: a subclass supplies run, getResult and hashCode,
 * and the fields carry the scheduling choices (priority, instant or queued) and any exception the
 * controller records while running it.
 */
package com.renrenix.controllers;

public abstract class AsyncJob implements Runnable {

	/**
	 * Priorities run from -10 to 10, and AsyncController puts a job ahead of queued jobs with a
	 * lower value.
	 */
	public static int PRIORITY_MIN = -10;
	public static int PRIORITY_LOW_9 = -9;
	public static int PRIORITY_LOW_8 = -8;
	public static int PRIORITY_LOW_7 = -7;
	public static int PRIORITY_LOW_6 = -6;
	public static int PRIORITY_LOW_5 = -5;
	public static int PRIORITY_LOW_4 = -4;
	public static int PRIORITY_LOW_3 = -3;
	public static int PRIORITY_LOW_2 = -2;
	public static int PRIORITY_LOW_1 = -1;
	public static int PRIORITY_NOTMAL = 0;
	public static int PRIORITY_HIGH_1 = 1;
	public static int PRIORITY_HIGH_2 = 2;
	public static int PRIORITY_HIGH_3 = 3;
	public static int PRIORITY_HIGH_4 = 4;
	public static int PRIORITY_HIGH_5 = 5;
	public static int PRIORITY_HIGH_6 = 6;
	public static int PRIORITY_HIGH_7 = 7;
	public static int PRIORITY_HIGH_8 = 8;
	public static int PRIORITY_HIGH_9 = 9;
	public static int PRIORITY_MAX = 10;
	
	
	private int priority = PRIORITY_NOTMAL;
	private boolean repeat = false;
	/**
	 * False by default, so a job is queued unless it is set to run instantly.
	 */
	private boolean instantly;
	private Exception error;
	
	
	@Override
	public abstract void run();
	public abstract Object getResult();
	
	
	@Override
	public String toString() {
		// Calls getResult, so printing a job also runs the subclass's getResult.
		return "AsyncJob{ job = " + this.getClass().getName() + 
				" result = " + this.getResult() + " }";
	}
	
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	
	@Override
	public abstract int hashCode();
	
	
	/**
	 * Two jobs are equal when their hash codes match, so the subclass's hashCode decides which
	 * jobs count as the same job.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o == this) isEquals = true;
		else if (! (o instanceof AsyncJob)) isEquals = false;
		else {
			AsyncJob job = (AsyncJob) o;
			if (job.hashCode() == this.hashCode()) isEquals = true;
		}
		return isEquals;
	}

	
	protected void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	
	
	public boolean isRepeat() {
		return repeat;
	}

	
	public void setPerformInstantly(boolean instantly) {
		this.instantly = instantly;
	}
	
	
	public boolean isPerformInstantly() {
		return instantly;
	}

	
	public void setError(Exception error) {
		this.error = error;
	}
	
	
	public Exception getError() {
		return this.error;
	}
	
	
}
