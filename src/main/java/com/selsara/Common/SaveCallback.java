package com.selsara.Common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Metadata of one capture, written into the EXIF of the saved JPEG: the orientation code
 * (1, 3, 6 or 8, as CameraCommon.exifOrientation holds it) and the capture time.
 */
public class SaveCallback {

	private int orientation = 1;
	private Date date = null;

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	// Stamps the capture time.
	public void update() {
		date = new Date();
	}

	// Forgets the capture time, so the save time is written instead.
	public void reset() {
		date = null;
	}

	// EXIF date text.
	public String getExifDateTime() {
		// EXIF writes its date with colons. Locale.US keeps the digits ASCII on any device, and a
		// fresh formatter per call means no formatter is shared between threads.
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date != null ? date : new Date());
	}
}
