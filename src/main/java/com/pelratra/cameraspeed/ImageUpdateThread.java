/*
 * Background thread that calls the activity's loadImage about every 100 ms until told to stop;
 * awaitStop clears the running flag and then blocks its caller until the loop reports it has
 * ended.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

class ImageUpdateThread extends Thread
{
    final CozyImgShare activity;
    volatile boolean running;
    volatile boolean finished;
    
    ImageUpdateThread(CozyImgShare owner)
    {
    	super();
    	
    	activity = owner;
    }

    public void awaitStop()
    {
        final int max = 100;
        finished = false;
        running = false;
        // Polls up to 100 times at 10 ms, so the caller waits at most about one second and then
        // returns even if the loop has not finished.
        for (int i = 0; i < max; i++)
        {
            if (finished)
            {
                break;
            }
            try
            {
                sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    @Override
    public void run()
    {
        Log.d("CameraApp", "===== START OF ImageUpdateThread =====");

        running = true;
        while (running)
        {
            try
            {
                sleep(100);
            }
            catch (InterruptedException e)
            {
            }
            activity.loadImage();
        }
        
        finished = true;
        Log.d("CameraApp", "===== END OF ImageUpdateThread =====");
    }
}
