package com.norraVik.misc;

/**
 * One storage volume of the device: its root path, whether it is the internal storage, whether it
 * is mounted read-only, and for an SD card its number (1 for the first).
 */
public class StorageInfo {
	private final String path;
	private final boolean internal;
	private final boolean readonly;
	private final int sdcardIndex;

	public StorageInfo(String path, boolean internal, boolean readonly, int sdcardIndex) {
		this.path = path;
		this.internal = internal;
		this.readonly = readonly;
		this.sdcardIndex = sdcardIndex;
	}

	public boolean isInternal() {
		return internal;
	}

	public int getSdcardIndex() {
		return sdcardIndex;
	}
}
