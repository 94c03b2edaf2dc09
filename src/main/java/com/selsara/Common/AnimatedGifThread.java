/*
 * Plays an animated GIF file on a background thread: run reads the file into memory, decodes it as
 * a Movie and keeps drawing the frame for the current time into one static bitmap, posting an
 * empty message with what to the handler after each draw. The static frame and lock are shared by
 * all instances, so a new thread first recycles any frame left by an earlier one. Setting
 * stopRequested ends the loop and frees the thread's bitmap; a failure while loading ends the
 * thread before any message is sent.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AnimatedGifThread extends Thread {

    private long startTime;

    /**
     * Set by another thread to end playback; run clears it on entry, so a stop set before run
     * starts is lost.
     */
    public volatile boolean stopRequested = false;
    static Object lock = new Object();

    private Movie movie;
    private InputStream input;

    private int duration;
    static public Bitmap frame;
    Canvas canvas;
    /** This thread's own frame: at its end frame is recycled only while it is still this one. */
    private Bitmap ownFrame;
    String path;

    Handler handler;
    int what;

    Context context;

    public AnimatedGifThread(Context context, String path, Handler handler, int what) {

        this.context = context;
        this.path = path;
        this.handler = handler;
        this.what = what;
    }

    public void run() {
    	stopRequested = false;
        
        synchronized (lock) {
        	if (frame != null) {
        		frame.recycle();
        		frame = null;
        	}
        }

        try {
        	input = new FileInputStream(new File(path));
			
			byte[] array = readStream(input);
			input.close();
			input = null;
	        movie = Movie.decodeByteArray(array, 0, array.length);
	        
	        startTime = 0;
	        try {
	        	frame = ownFrame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888 );
	        } catch (Throwable t) {
	        	System.gc();
	        	System.gc();
	        	return;
	        }
	        canvas = new Canvas(frame);

		} catch (Exception e) {
			return;
		}
        
        while (stopRequested == false) {
        	if (movie == null) break;
        	
             
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = (int)now;
            }
            
            if (movie != null)  {
            	synchronized (lock) {
            		duration = movie.duration();
            		if (duration == 0) {
            			duration = 1000;
            		}
            		// Wraps the position: 2500 ms after start in a 1000 ms movie draws the frame
            		// at 500 ms, and a reported duration of 0 counts as 1000 ms.
            		int relTime = (int)( (now - startTime) % duration );
            		movie.setTime(relTime);
            		movie.draw(canvas, 0, 0);
				}
           		// Removing first keeps at most one pending redraw message for what.
           		handler.removeMessages(what);
           		handler.sendEmptyMessage(what);
             }
            
            try {
				// Pauses a hundredth of the duration per pass, 10 ms for a 1000 ms movie.
				Thread.sleep(duration / 100);
			} catch (InterruptedException e) {}
            
        }
        
        Log.d("imgviewer", "====== END OF AnimatedGIFViewerThread =====");

        try { Thread.sleep(100); } catch (InterruptedException ie) { }

        // A thread started since may have replaced frame already; that frame is left to it.
        synchronized (lock) {
        	if (frame == ownFrame) {
        		frame.recycle();
        		frame = null;
        	}
        }
        
        try {
			if (input != null) {
				input.close();
				input = null;
			}
		} catch (IOException e) { }
    }
    
    private static byte[] readStream(InputStream in) {
        // reads bytes from in:
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
			// An IOException ends reading, and the bytes gathered so far are returned.
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {	}
        return out.toByteArray();
    }
}
