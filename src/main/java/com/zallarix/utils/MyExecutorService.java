/*
 * Lazily created process-wide singleton that hands out single-thread scheduled executors. Instance
 * creation uses double-checked locking on a volatile field, so only one instance is built even
 * when threads race.
 */
package com.zallarix.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyExecutorService {
    public static volatile MyExecutorService instance;
	private ScheduledExecutorService mSEService;

	public static MyExecutorService Instance()
	{
		if (instance == null )
		{
			synchronized (MyExecutorService.class) 
			{
				if (instance == null)
				{
					instance = new MyExecutorService();
				}
			}
		}
		return instance;
	}
	
	private MyExecutorService()
	{
		
	}
	
	public ScheduledExecutorService GetScheduledExecutorService()
	{
		// Each call creates a new executor and overwrites the stored reference, so each caller
		// gets its own thread.
		mSEService = Executors.newSingleThreadScheduledExecutor();
		return mSEService;
	}

}
