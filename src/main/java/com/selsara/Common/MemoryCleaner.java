package com.selsara.Common;

/**
 * Frees what the garbage collector can before a screen loads large bitmaps.
 */
public class MemoryCleaner {

	public static void clean() {
		// Both calls are requests the runtime may put off, and finalizers run after the collection
		// that finds their objects.
		System.gc();
		System.runFinalization();
	}
}
