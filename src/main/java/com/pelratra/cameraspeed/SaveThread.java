/*
 * Saves each buffered burst JPEG with its metadata, starting from CameraCommon.burstIndex, and
 * reports the count left through handler message 4. A stop request records the next unsaved index
 * in burstIndex, so a later run resumes there. A full run sets burstIndex to the buffer count. The
 * result kept in savedBitmap is what handler case 6 shows on the gallery button.
 */
package com.pelratra.cameraspeed;

import android.os.Message;

class SaveThread extends Thread
{
    private volatile boolean stopRequested = false;
    private volatile boolean finished = false;

    final BurstShotViewer viewer;

    SaveThread(BurstShotViewer v)
    {
        viewer = v;
    }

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
        // finished stays false until run ends on any path, so stopAndWait returns only then.
        stopRequested = false;
        finished = false;

        viewer.sharedState.selectedFileName = "";

        int i;

        for (i = CameraCommon.burstIndex; i < CameraCommon.secondaryBuffers.count(); i++)
        {
            if (!stopRequested)
            {
                if (CameraCommon.jpegCache[i] != null)
                {
                    BurstShotViewer.savedBitmap = CameraCommon.saveWithExif(CameraCommon.baseDir, CameraCommon.thumbDir, CameraCommon.jpegCache[i],
                            CameraCommon.metaCache[CameraCommon.secondaryBuffers.indexAt(i)]);

                    // A failed save shows the strErrSave string through handler case 9 and ends
                    // the thread without sending 7, 8 or 6.
                    if (BurstShotViewer.savedBitmap == null)
                    {
                        Message msg = viewer.viewerHandler.obtainMessage(9, R.string.strErrSave, 0);
                        viewer.viewerHandler.sendMessage(msg);

                        finished = true;
                        return;
                    }

                    CameraCommon.imageSaved = true;

                    Message msg = new Message();
                    // arg1 is the number of shots left: with 5 buffered shots, saving index 0
                    // shows 4.
                    msg.arg1 = CameraCommon.secondaryBuffers.count() - i - 1;
                    msg.what = 4;

                    viewer.viewerHandler.sendMessage(msg);
                }
                else
                {
                    // frame not ready yet: retry the same index
                    --i;
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
            else
            {
                // i is the first index not yet saved. The handler's case 7 calls stopAndWait,
                // which waits for finished to be set below.
                CameraCommon.burstIndex = i;
                viewer.viewerHandler.sendEmptyMessage(7);
                viewer.viewerHandler.sendEmptyMessage(6);

                finished = true;
                return;
            }
        }

        viewer.viewerHandler.sendEmptyMessage(7);

        CameraCommon.burstIndex = CameraCommon.secondaryBuffers.count();

        Message msg = new Message();
        msg.what = 8;
        viewer.viewerHandler.sendMessage(msg);

        viewer.viewerHandler.sendEmptyMessage(6);

        finished = true;
    }
}
