/*
 * FIFO queue guarded by its own monitor. offer waits while the size has reached limit, poll waits
 * while the queue is empty, and each success notifies one waiter. The no-argument constructor sets
 * limit to Integer.MAX_VALUE, so offer practically never blocks.
 */
package com.fenvetix.decoder.util;

import java.util.LinkedList;
import java.util.Queue;

public class SyncQueue<T> 
{
	private Queue<T> queue = new LinkedList<T>();
	private final int capacity; 
	private int limit;
	
	public SyncQueue()
	{
		capacity = Integer.MAX_VALUE;
		limit = Integer.MAX_VALUE;
	}
	
	// push
	public synchronized boolean offer(T item, long timeout) 
	{
		while (queue.size() >= limit) 
		{
			try
			{
				long t = System.currentTimeMillis();
				this.wait(timeout);
				// The timer restarts on each pass, so total waiting can exceed timeout; a pass
				// that wakes sooner re-checks the size.
				if(System.currentTimeMillis() - t >= timeout)
				{
					return false;	
				}
			}
			catch (InterruptedException e)
			{
				// After an interrupt the item is still added if room has appeared.
				if (queue.size() >= limit)
				{
					return false;	
				}
				
			}
		}

		queue.offer(item);
		notify();
		return true;
	}
	
	public boolean offer(T item)
	{
		return offer(item,Long.MAX_VALUE);
	}
	
	//pop
	public synchronized T poll(long timeout) 
	{		
		while (queue.size() <= 0) 
		{
			try
			{
				long t = System.currentTimeMillis();
				this.wait(timeout);
				if(System.currentTimeMillis() - t >= timeout)
				{
					return null;	
				}
			}
			catch (InterruptedException e)
			{
				if (queue.size() <= 0)
				{
					return null;	
				}
			}
		}
				
		T item  = queue.poll();
		notify();
		return item;
	}
	
	public T poll() 
	{
		return poll(Long.MAX_VALUE);
	}
	
	public synchronized int size()
	{
		return queue.size();
	}
	
	public synchronized void clear()
	{
		queue.clear();
	}
	
}
