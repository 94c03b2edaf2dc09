/*
 * Builds collage pages from the burst's JPEG cache and saves each page through the viewer, with
 * nine shots per page in a three-by-three grid. run decodes a frame overlay and makes one page
 * bitmap with the picture's dimensions swapped. For each page it decodes each shot at half size,
 * turns and shrinks it to one cell, stamps the overlay on it and draws it into its cell. Progress
 * reaches the viewer's handler as message 4 with the pages left, and the end is signalled with
 * messages 7, 8 and 6.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.text.format.Time;

class CompositeThread extends Thread
{
    /**
     * run reads this only between pages, so a stop takes effect after the current page is saved.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean finished      = false;

    final BurstShotViewer viewer;

    CompositeThread(BurstShotViewer v)
    {
        viewer = v;
    }

    /**
     * Polls every 50 ms with no time limit and ignores interrupts. Each return path of run sets
     * finished, so this returns once run has ended.
     */
    public void stopAndWait()
    {
        stopRequested = true;

        while (!finished)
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

    @Override
    public void run()
    {
        stopRequested = false;
        finished = false;

        // Each cell is a third of the picture in each dimension: a 1920×1080 picture gives
        // cellWidth 640 and cellHeight 360.
        int cellWidth = viewer.sharedState.pictureSize.width / 3;
        int cellHeight = viewer.sharedState.pictureSize.height / 3;

        // With no buffered frames nothing runs, and finished is set at once.
        if (CameraCommon.secondaryBuffers.count() >= 1)
        {
            Bitmap frameOverlay;
            try
            {
                BitmapFactory.Options decoOps = new BitmapFactory.Options();
                decoOps.inSampleSize = 2;

                Bitmap frameImage = BitmapFactory.decodeResource(viewer.getResources(), R.drawable.img_black_gradient_frame, decoOps);

                // The overlay is cellHeight wide and cellWidth tall, the shape of a turned shot
                // (360×640 in the example).
                frameOverlay = Bitmap.createScaledBitmap(frameImage, cellHeight, cellWidth, true);

                if (frameImage != null)
                {
                    frameImage.recycle();
                }
            }
            catch (OutOfMemoryError ex)
            {
                // On out of memory the thread returns early, setting finished so stopAndWait
                // returns.
                System.gc();
                System.gc();

                finished = true;
                return;
            }

            // one collage page holds nine shots
            int groupCount = (CameraCommon.secondaryBuffers.count() - 1) / 9 + 1;

            // groupCount rounds up: 10 shots give 9/9+1 = 2 pages and 9 shots give 8/9+1 = 1. This
            // first message 4 shows the total page count.
            Message msg = new Message();
            msg.arg1 = groupCount;
            msg.what = 4;

            viewer.viewerHandler.sendMessage(msg);

            // The page is height by width, so the example gives a 1080×1920 page with three
            // 360-wide columns and three 640-tall rows. It lives in the shared static workBitmap,
            // which is recycled and nulled after the last page.
            BurstShotViewer.workBitmap = Bitmap.createBitmap(viewer.sharedState.pictureSize.height, viewer.sharedState.pictureSize.width, Bitmap.Config.RGB_565);
            Canvas pageCanvas;

            if (BurstShotViewer.workBitmap != null)
            {
                pageCanvas = new Canvas(BurstShotViewer.workBitmap);
            }
            else
            {
                finished = true;
                return;
            }

            // sourceIndex runs on across pages, so the second page starts at shot 9.
            int sourceIndex = 0;

            boolean shouldRotate = false;

            if (CameraCommon.metaCache[0].getOrientation() != 1 && CameraCommon.metaCache[0].getOrientation() != 1)
            {
                shouldRotate = true;
            }

            for (int group = 0; (group < groupCount) && !stopRequested; group++)
            {
                // Each page starts opaque black, so cells left unfilled on the last page stay
                // black.
                pageCanvas.drawColor(0xff000000);

                for (int cell = 0; cell < 9; cell++)
                {
                    int drawX;
                    int drawY;

                    // With shouldRotate, cells fill row by row from the top left. Otherwise they
                    // fill column by column from the right. With the example sizes, cell 1 lands
                    // at (360, 0) in the first case and at (720, 640) in the second.
                    if (shouldRotate)
                    {
                        drawX = (cell % 3) * cellHeight;
                        drawY = ((cell % 9) / 3) * cellWidth;
                    }
                    else
                    {
                        drawY = (cell % 3) * cellWidth;
                        drawX = (3 - ((cell % 9) / 3) - 1) * cellHeight;
                    }

                    Paint paintX = new Paint();
                    paintX.setStyle(Paint.Style.STROKE);

                    // A null JPEG leaves its cell black but still uses up an index.
                    if (CameraCommon.jpegCache[sourceIndex] != null)
                    {
                        BitmapFactory.Options decoOps = new BitmapFactory.Options();
                        decoOps.inSampleSize = 2;

                        Bitmap bmpCpy = BitmapFactory.decodeByteArray(CameraCommon.jpegCache[sourceIndex], 0, CameraCommon.jpegCache[sourceIndex].length, decoOps);

                        Matrix matrix = new Matrix();
                        // The half-size shot (960×540 in the example) is turned 90 degrees about
                        // its centre and scaled by two thirds, ending as 360×640, exactly one
                        // cell.
                        matrix.preRotate(90, bmpCpy.getWidth() / 2, bmpCpy.getHeight() / 2);

                        matrix.postScale(2.0f / 3, 2.0f / 3);
                        Bitmap newBitmap = Bitmap.createBitmap(bmpCpy, 0, 0, viewer.sharedState.pictureSize.width / 2, viewer.sharedState.pictureSize.height / 2, matrix, true);

                        if (bmpCpy != null)
                        {
                            bmpCpy.recycle();
                        }

                        Canvas newCanvas = new Canvas(newBitmap);

                        newCanvas.drawBitmap(frameOverlay, 0, 0, paintX);

                        paintX.setXfermode(null);

                        pageCanvas.drawBitmap(newBitmap, drawX, drawY, paintX);

                        if (newBitmap != null)
                        {
                            newBitmap.recycle();
                        }
                    }

                    ++sourceIndex;

                    if (sourceIndex >= CameraCommon.secondaryBuffers.count())
                    {
                        break;
                    }
                }

                Time nowTime = new Time();
                nowTime.setToNow();
                // Every page is saved with the metadata of the viewer's selected shot. A failed
                // save ends the page loop, but the cleanup below still runs.
                if (!viewer.saveBitmapWithTime(nowTime, BurstShotViewer.workBitmap, CameraCommon.metaCache[CameraCommon.secondaryBuffers.indexAt(viewer.selectedIndex)]))
                {
                    break;
                }

                Message msg2 = new Message();
                // arg1 is the number of pages still to save, e.g. 1 after the first of two.
                msg2.arg1 = groupCount - group - 1;
                msg2.what = 4;

                viewer.viewerHandler.sendMessage(msg2);
            }

            if (BurstShotViewer.workBitmap != null)
            {
                BurstShotViewer.workBitmap.recycle();
                BurstShotViewer.workBitmap = null;
            }

            if (frameOverlay != null)
            {
                frameOverlay.recycle();
            }

            // The handler's case 7 calls stopAndWait on this thread, which keeps polling until
            // finished is set at the end of this path.
            viewer.viewerHandler.sendEmptyMessage(7);

            Message msg2 = new Message();
            msg2.what = 8;

            viewer.viewerHandler.sendMessage(msg2);

            viewer.viewerHandler.sendEmptyMessage(6);

            // finished is set last on this path, after the bitmaps are recycled.
            System.gc();
            System.gc();
            finished = true;
        }
        else
        {
            finished = true;
        }
    }
}
