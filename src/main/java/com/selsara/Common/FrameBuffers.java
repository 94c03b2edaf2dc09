package com.selsara.Common;

/**
 * Ring of frame cache slots (CameraCommon.frameCache indices). Slot tail is the one being filled
 * (CameraCommon.frameIndex); push() keeps it and returns the next slot to fill, dropping the
 * oldest frame when the ring is full, so a ring of capacity N holds at most N - 1 frames.
 * Position 0 is the oldest frame held.
 */
public class FrameBuffers {
	private int capacity;
	private int head = 0;
	private int tail = 0;

	public FrameBuffers() {
		this(102);
	}

	public FrameBuffers(int capacity) {
		init(capacity);
	}

	public synchronized void init(int capacity) {
		this.capacity = capacity;
		head = 0;
		tail = 0;
	}

	public synchronized int capacity() {
		return capacity;
	}

	public synchronized int count() {
		// Adding capacity keeps the result non-negative after tail wraps below head. Capacity 102
		// with head 100 and tail 3 gives 5.
		return (tail - head + capacity) % capacity;
	}

	public boolean isReady() {
		return count() > 0;
	}

	public boolean isFull() {
		// One slot always stays empty so that full and empty differ. A ring of 102 is full at 101
		// frames.
		return count() == capacity - 1;
	}

	public synchronized void reset() {
		head = 0;
		tail = 0;
	}

	/**
	 * Keeps the frame in the slot being filled; returns the next slot to fill.
	 */
	public synchronized int push() {
		tail = (tail + 1) % capacity;
		// When tail catches up with head, the oldest frame is dropped.
		if (tail == head) {
			head = (head + 1) % capacity;
		}
		return tail;
	}

	/**
	 * The slot being filled next.
	 */
	public synchronized int nextSlot() {
		return tail;
	}

	/**
	 * Slot of the frame at the given position (0 = oldest).
	 */
	public synchronized int indexAt(int position) {
		return (head + position) % capacity;
	}

	/**
	 * Takes over the frames of the other ring, which is left empty.
	 */
	public void drainFrom(FrameBuffers other) {
		// Both locks are held so neither ring changes while the indices are moved across.
		synchronized (other) {
			synchronized (this) {
				capacity = other.capacity;
				head = other.head;
				tail = other.tail;
				other.head = 0;
				other.tail = 0;
			}
		}
	}
}
