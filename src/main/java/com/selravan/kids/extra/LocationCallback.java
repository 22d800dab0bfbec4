package com.selravan.kids.extra;

import com.selravan.kids.extra.net.LocationResult;

/**
 * Gets a watch's fixes from LocationRequester. Statuses: 1 no answer, 2 the locate was refused,
 * 101 the last fix (at once), 102 no newer fix came (the last one again), 200 a new fix.
 */
public abstract class LocationCallback {
	/** Polls of one locate before it gives up with the last fix. */
	static final int POLLS = 8;

	public String terminalId;
	/** Whether the owner still wants the periodic location refresh after a locate. */
	public boolean active = true;
	private volatile int pendingCount;
	private volatile boolean locating;
	private volatile int lastStatus;

	public LocationCallback(String terminalId) {
		this.terminalId = terminalId;
	}

	public abstract void onResult(int status, LocationResult location);

	/** No more results of the requests under way. */
	public void cancel() {
		pendingCount = 0;
		locating = false;
	}

	/** The watch has been asked: stop asking it again, keep waiting for its new fix. */
	public void stopLocating() {
		locating = false;
	}

	/** Polls left of the locate under way; 0 when none is under way. */
	public int getPendingCount() {
		return pendingCount;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(int lastStatus) {
		this.lastStatus = lastStatus;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	void start() {
		pendingCount = POLLS;
		locating = true;
	}

	boolean isLocating() {
		return locating;
	}

	/** Takes one poll; false when the locate was cancelled meanwhile. */
	boolean poll() {
		if (pendingCount <= 0) {
			return false;
		}
		pendingCount--;
		return true;
	}
}
