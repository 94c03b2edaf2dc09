package com.selsara.Common;

import android.graphics.Bitmap;

import com.pelratra.cameraspeed.CameraCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Thumbnail files for a picture folder: one 200x200 JPEG per picture, under the same name in the
 * thumbnail folder. start() fills in the missing ones in the background until stop().
 */
public class ImageFileUtil implements Runnable {

	static ImageFileUtil worker = null;
	static Thread thread = null;
	static final Object fileLock = new Object();

	String baseDir;
	String thumbDir;
	volatile boolean stopRequested = false;

	ImageFileUtil(String baseDir, String thumbDir) {
		this.baseDir = baseDir;
		this.thumbDir = thumbDir;
	}

	public static synchronized void start(String baseDir, String thumbDir) {
		// Stopping first keeps one worker at a time. stop waits at most 1 s and then drops the
		// references, even if the thread still runs.
		stop();
		worker = new ImageFileUtil(baseDir, thumbDir);
		thread = new Thread(worker, "ImageFileUtil");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void stop() {
		if (worker != null) {
			worker.stopRequested = true;
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
			}
			worker = null;
			thread = null;
		}
	}

	public void run() {
		ArrayList names = HImageUtils.listImageFiles(baseDir);
		if (names == null)
			return;
		// The stop flag is checked between files, so a thumbnail already being written is
		// finished.
		for (int i = 0; i < names.size() && !stopRequested; i++) {
			String name = (String) names.get(i);
			// Only missing thumbnails are made; a leftover .tmp file does not count as one.
			if (!new File(thumbDir + "/" + name).exists())
				createThumbnail(name, baseDir, thumbDir);
		}
	}

	/* Writes thumbDir/name from baseDir/name; false when the picture cannot be read or written */
	public static boolean createThumbnail(String name, String baseDir, String thumbDir) {
		// The worker and any direct caller share this lock, so two writers never write thumbnails
		// at the same time.
		synchronized (fileLock) {
			Bitmap thumb = CameraCommon.loadThumbnail(baseDir + "/" + name);
			if (thumb == null)
				return false;
			try {
				new File(thumbDir).mkdirs();
				// Written under a temporary name and renamed when complete, so no reader sees half a file.
				File tmp = new File(thumbDir + "/" + name + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				tmp.renameTo(new File(thumbDir + "/" + name));
			} catch (Exception e) {
				return false;
			} finally {
				// The bitmap is recycled on success and on failure alike.
				thumb.recycle();
			}
			return true;
		}
	}
}
