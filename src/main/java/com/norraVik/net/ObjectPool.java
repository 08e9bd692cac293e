/*
 * Pools ReadBuffer instances, each wrapped in a PoolEntry that carries an in-use flag. initialize
 * must run first: until it does, acquire returns null and release and drain return at once.
 * acquire hands out the first free entry's object. When no entry is free it adds one while the
 * pool is below maxSize, and otherwise polls every 250 ms until an entry is freed or the thread is
 * interrupted. release frees the entry holding that exact object, and drain removes the entries,
 * waiting 5 s for each one still marked in use.
 */
package com.norraVik.net;

import java.util.Enumeration;
import java.util.Vector;

class ObjectPool
{
	private int minSize = 1;
	private int maxSize = 50;

	private Vector<PoolEntry> entries = null;

	public synchronized void initialize() // 初始化
	{
		if (entries == null)
		{
			entries = new Vector<ObjectPool.PoolEntry>();
			// Because of the size()==0 test, at most one buffer is created here, however large
			// minSize is.
			for (int i = 0; i < minSize; i++)
			{
				if ((entries.size() == 0) && (entries.size() < maxSize))
				{
					ReadBuffer rb = new ReadBuffer(null);
					PoolEntry entry = new PoolEntry(rb);
					entries.addElement(entry);
				}
			}
		}

	}

	public synchronized Object acquire() // 获取ReadBuffer,如果没有，创建在返回
	{
		if (entries == null) return null;

		Object obj = acquireOrCreate();
		// Thread.sleep keeps the pool's monitor while waiting. release can still run, because it
		// locks the vector and not the pool.
		while (obj == null && !Thread.currentThread().isInterrupted())
		{
			sleep(250);
			obj = acquireOrCreate();
		}

		return obj;
	}

	private Object acquireOrCreate() // 获取ReadBuffer,如果没有,返回null
	{
		Object obj = null;
		obj = findFreeObject();

		if (obj == null)
		{
			// The pool grows by one entry per call, and only while its size is below maxSize (50).
			if (entries.size() < maxSize)
			{
				ReadBuffer rb = new ReadBuffer(null);
				PoolEntry entry = new PoolEntry(rb);
				entries.addElement(entry);
			}

			obj = findFreeObject();

			if (obj == null)
			{
				obj = null;
			}
		}
		return obj;
	}

	private Object findFreeObject()
	{
		Object obj = null;
		Enumeration<PoolEntry> et = entries.elements();

		while (et.hasMoreElements())
		{
			PoolEntry entry = et.nextElement();
			if (entry.isInUse() == false)
			{
				obj = entry.getObject();
				entry.setInUse(true);
				break;
			}
		}

		return obj;
	}

	// 释放
	public void release(Object object)
	{
		if (entries == null) return;
		// Matching uses identity (==), so only the object that acquire returned is freed. An
		// object that is not in the pool is ignored.
		synchronized (entries)
		{
			Enumeration<?> et = entries.elements();
			while (et.hasMoreElements())
			{
				PoolEntry entry = (PoolEntry) et.nextElement();
				if (object == entry.getObject())
				{
					entry.setInUse(false);
					break;
				}
			}
		}
	}

	public synchronized void drain()
	{
		if (entries == null) return;

		// Walks a snapshot copy, so removing entries from the live vector does not disturb the
		// enumeration.
		Enumeration<PoolEntry> et = new Vector<PoolEntry>(entries).elements();
		while (et.hasMoreElements())
		{
			PoolEntry entry = et.nextElement();
			if (entry.isInUse() == true) // 有正在使用的
			{
				// Waits 5 s once for each busy entry, then removes it whether or not it was
				// released in that time.
				this.sleep(5 * 1000);
			}

			entries.removeElement(entry);
		}
	}

	private void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		} catch (InterruptedException e)
		{
			// Restores the interrupt flag so that acquire's loop sees it and stops polling.
			Thread.currentThread().interrupt();
		}
	}

	class PoolEntry
	{

		Object object = null;
		/**
		 * Volatile because release writes it under the vector's lock while acquire reads it under
		 * the pool's lock.
		 */
		volatile boolean inUse = false;

		PoolEntry(Object object)
		{
			this.object = object;
		}

		Object getObject()
		{
			return object;
		}

		boolean isInUse()
		{
			return inUse;
		}

		void setInUse(boolean inUse)
		{
			this.inUse = inUse;
		}

	}
}
