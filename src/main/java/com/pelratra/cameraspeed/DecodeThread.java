/*
 * Runs in the background and, whenever the viewer's selection changes, turns the selected burst
 * frame from the YUV frame cache into a bitmap. It hands the result to the viewer through three
 * static bitmaps and handler message 1. Each pass sleeps 50 ms, honours a pause handshake and
 * compares selectedIndex with previousIndex. Under bufferLock it then converts the frame, with
 * flags chosen from camera and orientation state. Two volatile flag pairs coordinate with the
 * viewer: running and ready for stopping, pauseRequested and paused for pausing.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;

import com.selsara.Common.HImageUtils;

class DecodeThread extends Thread
{
    volatile boolean running;
    volatile boolean ready;
    volatile boolean pauseRequested;
    volatile boolean paused;

    final BurstShotViewer viewer;

    DecodeThread(BurstShotViewer v)
    {
        viewer = v;
    }

    /**
     * Returns only after run has seen the request and set paused, so it keeps polling while run is
     * not looping.
     */
    public void pauseAndWait()
    {
        pauseRequested = true;

        while (!paused)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void resumeDecoding()
    {
        // Clearing the flag is enough: on its next pass the loop goes back to decoding and clears
        // paused itself.
        pauseRequested = false;
    }

    /**
     * ready is cleared first so that the value run set at start is not taken as done. The method
     * then waits at most 100 × 10 ms, about one second, for run to leave its loop, and returns
     * anyway after that.
     */
    public void stopAndWait()
    {
        int i;

        ready = false;
        running = false;

        for (i = 0; (i < 100) && !ready; i++)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    @Override
    public void run()
    {
        running = true;
        ready = true;

        pauseRequested = false;
        paused = false;

        while (running)
        {
            try
            {
                Thread.sleep(50);
                // While paused, each pass sleeps about 200 ms and decodes nothing.
                if (pauseRequested)
                {
                    paused = true;
                    Thread.sleep(150);
                    continue;
                }
            }
            catch (InterruptedException e)
            {
            }

            paused = false;

            viewer.currentIndex = viewer.selectedIndex;

            // -1 means nothing is selected. An unchanged index is skipped, so setting
            // previousIndex to -1 (handler cases 3 and 5) forces the current shot to be decoded
            // again.
            if ((viewer.currentIndex == -1) || (viewer.currentIndex == viewer.previousIndex))
            {
                continue;
            }

            try
            {
                // bufferLock keeps conversion from overlapping other users of the shared frame
                // buffers.
                synchronized (viewer.bufferLock)
                {
                    if (CameraCommon.nativeLoaded)
                    {
                        int yuvIndex = CameraCommon.secondaryBuffers.indexAt(viewer.currentIndex);

                        // Each pass converts into a new bitmap, never into the one on screen.
                        BurstShotViewer.workBitmap = Bitmap.createBitmap(viewer.sharedState.pictureSize.height, viewer.sharedState.pictureSize.width, Bitmap.Config.ARGB_8888);

                        if (CameraCommon.thumbCache[viewer.currentIndex] != null)
                        {
                            // Flag choice: the front camera while taking a picture sets the first
                            // flag only in orientation 1, and otherwise passes (false, true). The
                            // back camera passes (true, true) when isBullhead is set and (false,
                            // false) otherwise.
                            if (CameraCommon.frontCamera)
                            {
                                if (CameraCommon.isTakingPicture)
                                {
                                    if (viewer.orientation == 1)
                                    {
                                        HImageUtils.YUV2RGBRHV(BurstShotViewer.workBitmap, CameraCommon.frameCache[yuvIndex], true, false);
                                    }
                                    else
                                    {
                                        HImageUtils.YUV2RGBRHV(BurstShotViewer.workBitmap, CameraCommon.frameCache[yuvIndex], false, false);
                                    }
                                }
                                else
                                {
                                    HImageUtils.YUV2RGBRHV(BurstShotViewer.workBitmap, CameraCommon.frameCache[yuvIndex], false, true);
                                }
                            }
                            else
                            {
                                if (viewer.sharedState.isBullhead)
                                {
                                    HImageUtils.YUV2RGBRHV(BurstShotViewer.workBitmap, CameraCommon.frameCache[yuvIndex], true, true);
                                }
                                else
                                {
                                    HImageUtils.YUV2RGBRHV(BurstShotViewer.workBitmap, CameraCommon.frameCache[yuvIndex], false, false);
                                }
                            }
                        }
                        else
                        {
                            // With no thumbnail yet the frame is converted unflipped.
                            HImageUtils.YUV2RGBRHV(BurstShotViewer.workBitmap, CameraCommon.frameCache[yuvIndex], false, false);
                        }

                        BurstShotViewer.workBitmap = CameraCommon.toArgb8888(BurstShotViewer.workBitmap);
                    }
                }
                if (BurstShotViewer.workBitmap != null)
                {
                    // shift the three cached bitmaps, recycling the oldest one
                    if (BurstShotViewer.oldestBitmap != null)
                    {
                        // The oldest bitmap is recycled only when the new bitmap is a different
                        // object from cachedBitmap; otherwise its reference is just overwritten
                        // below.
                        if (!BurstShotViewer.workBitmap.equals(BurstShotViewer.cachedBitmap))
                        {
                            BurstShotViewer.oldestBitmap.recycle();
                            BurstShotViewer.oldestBitmap = null;
                        }
                    }

                    // Rotation through the cache: oldest takes cached, cached takes burst, burst
                    // takes the new bitmap.
                    BurstShotViewer.oldestBitmap = BurstShotViewer.cachedBitmap;

                    BurstShotViewer.cachedBitmap = BurstShotViewer.burstBitmap;
                    BurstShotViewer.burstBitmap = BurstShotViewer.workBitmap;

                    if ((BurstShotViewer.burstBitmap != null)
                            && !BurstShotViewer.workBitmap.equals(BurstShotViewer.burstBitmap)
                            && !BurstShotViewer.workBitmap.equals(BurstShotViewer.cachedBitmap))
                    {
                        BurstShotViewer.workBitmap.recycle();
                        BurstShotViewer.workBitmap = null;

                        viewer.viewerHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        BurstShotViewer.burstBitmap = BurstShotViewer.workBitmap;

                        viewer.viewerHandler.sendEmptyMessage(1);
                    }
                }

                // Message 1 makes the handler redraw the preview under frameLock.
                viewer.viewerHandler.sendEmptyMessage(1);
            }
            catch (Throwable ex)
            {
                System.gc();
                System.gc();

                continue;
            }

            // previousIndex is recorded only after a successful pass, so a selection is decoded
            // once until it changes or is reset.
            viewer.previousIndex = viewer.currentIndex;
        }

        // stopAndWait waits for this flag to be set.
        ready = true;
    }
}
