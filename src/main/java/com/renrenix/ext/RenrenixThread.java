/*
 * Thread base class that names itself after its runtime class and offers a cooperative stop flag;
 * run must poll isStopRequested to exit.
 */
package com.renrenix.ext;

public abstract class RenrenixThread extends Thread
{
	private volatile boolean stopRequested = false;

	public RenrenixThread()
	{
		setName(this.getClass().getName());
	}

	public boolean isStopRequested()
	{
		return this.stopRequested;
	}

	public void requestStop()
	{
		this.stopRequested = true;
	}

	public abstract void run();
}
