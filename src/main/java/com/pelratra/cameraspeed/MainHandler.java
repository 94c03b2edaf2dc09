/*
 * Runs the activity's work on the handler's thread, chosen by message code. The cases leave the
 * screen after changing shared camera settings, share the pending file, save and redraw, start the
 * thumbnail task, refresh from the current image, and step the gallery selection back or forward.
 * Each case reads and writes fields of the owning activity. Any exception thrown while handling a
 * message is swallowed, so a failed step leaves state as far as it got.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler
{
    CozyImgShare activity;

    public MainHandler(CozyImgShare owner)
    {
    	super();

        activity = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (activity == null)
        {
            return;
        }

        try
        {
            switch (msg.what)
            {
                case 1:
                    CameraCommon.storageOverride++;
                    CameraCommon.cacheSize = 51;
                    CameraCommon.enabled = true;
                    activity.finish();
                    break;

                case 2:
                {
                	Intent intent = new Intent(Intent.ACTION_SEND);
                    // The type is chosen by whether the path contains .gif anywhere, not only at
                    // its end.
                    if (activity.pendingPath.contains(".gif"))
                    {
                    	intent.setType("image/gif");
                    }
                    else
                    {
                    	intent.setType("image/jpeg");
                    }
                	// The file is shared as a file URI built from pendingPath, which the gallery
                	// selection and the step cases below keep current.
                	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + activity.pendingPath));
                	activity.startActivity(Intent.createChooser(intent, "Share Image"));
                }
                	break;
                
                case 3:
                    activity.saveBitmap();
                    activity.imageViewer.invalidate();
                    break;

                case 4:
                    // Holding syncLock keeps the task start from overlapping any other code
                    // synchronized on the same lock.
                    synchronized (activity.syncLock)
                    {
                        activity.startThumbnailTask();
                    }
                    break;

                // The updating flag acts as a re-entry guard during the update and is reset to false
                // afterwards.
                case 5:
                    if (!activity.updating)
                    {
                        activity.updating = true;
                        activity.updateFromCurrentImage();
                        activity.imageViewer.invalidate();
                        activity.updating = false;
                    }
                    break;

                case 12:
                case 15:
                    // Steps back one photo but stops at the first, so index 0 ignores the message;
                    // otherwise the gallery, shared path and label follow, e.g. index 3 of 5
                    // becomes 2 and shows 3/5.
                    if (activity.selectedIndex > 0)
                    {
                        activity.selectedIndex--;
                        activity.gallery.setSelection(activity.selectedIndex);
                        activity.pendingPath = CameraCommon.baseDir + "/" +
                                activity.photoList.get(activity.selectedIndex);
                        activity.setPositionText(String.valueOf(activity.selectedIndex + 1) + "/" + activity.gallery.getCount());
                    }
                    break;

                case 13:
                case 14:
                    // Steps forward but stops at the last photo, so with 5 photos index 4 ignores
                    // the message and index 1 becomes 2, showing 3/5.
                    if (activity.selectedIndex + 1 < activity.photoList.size())
                    {
                        activity.selectedIndex++;
                        activity.gallery.setSelection(activity.selectedIndex);
                        activity.pendingPath = CameraCommon.baseDir + "/" +
                                activity.photoList.get(activity.selectedIndex);
                        activity.setPositionText(String.valueOf(activity.selectedIndex + 1) + "/" + activity.gallery.getCount());
                    }
                    break;

                default:
                    break;
            }
        }
        catch (final Exception e)
        {
        }
    }
}
