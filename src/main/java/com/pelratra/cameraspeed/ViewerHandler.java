/*
 * Receives integer-coded messages from the decode, save and collage threads and applies them to
 * BurstShotViewer's views and state on the handler's thread. Codes 1 to 3 drive preview drawing
 * and zoom, and 4 and 5 update the count labels. Codes 6 and 8 animate the gallery button and main
 * image, and 7 ends a save or collage run. Codes 9 to 11 show a toast, close the viewer or dismiss
 * a popup, and 12 reveals the action buttons; unknown codes are ignored.
 */
package com.pelratra.cameraspeed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class ViewerHandler extends Handler
{
    BurstShotViewer viewer;

    public ViewerHandler(BurstShotViewer v)
    {
        viewer = v;

        new WeakReference<BurstShotViewer>(viewer);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                // Drawing takes frameLock so it does not run while another holder of that lock is
                // working with the same state.
                synchronized (viewer.frameLock)
                {
                    viewer.drawBurstPreview();
                }
                break;
            case 2:
                // Zoom is copied only when a preview loader exists; otherwise zoomPercent keeps
                // its value.
                if (viewer.previewLoader != null)
                {
                    viewer.zoomPercent = viewer.previewLoader.getZoomPercent();
                }
                break;
            case 3:
                // Resets the zoom to 100 and restores the index shown before, then clears
                // previousIndex so the decoder treats the next selection as new.
                viewer.zoomPercent = 100;
                viewer.currentIndex = viewer.previousIndex;
                viewer.previousIndex = -1;
                break;
            // arg1 is the number of shots or pages still to process, as sent by SaveThread and
            // CompositeThread.
            case 4:
                viewer.countDownLabel.setVisibility(View.VISIBLE);
                viewer.countDownLabel.setText(msg.arg1 + "");
                break;
            case 5:
                viewer.countLabel.setVisibility(View.VISIBLE);
                viewer.countLabel.setText(msg.arg1 + "");
                // Clearing previousIndex makes the decode thread redo the current selection after
                // the count changes.
                viewer.previousIndex = -1;
                ((BaseAdapter) viewer.thumbnailAdapter).notifyDataSetChanged();
                break;
            case 6:
                // The gallery button shows the bitmap from the last successful save, if there is
                // one.
                if (BurstShotViewer.savedBitmap != null)
                {
                    viewer.galleryButton.setImageBitmap(BurstShotViewer.savedBitmap);
                }

                AnimationSet set = new AnimationSet(true);

                Animation rotateAnimation;
                // Both rotations start and end at the same angle, so with fillAfter they only hold
                // the button at 90 degrees in orientation 0 and upright otherwise.
                if (viewer.orientation == 0)
                {
                    rotateAnimation = new RotateAnimation(90.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                else
                {
                    rotateAnimation = new RotateAnimation(0.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(0);

                // The button shrinks from double size, slides in from one of its own widths and
                // heights down and to the right, and fades up from 30 percent opacity.
                // AnimationSet(true) shares one interpolator across all four.
                Animation scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                Animation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);

                set.addAnimation(rotateAnimation);
                set.addAnimation(scaleAnimation);
                set.addAnimation(translateAnimation);
                set.addAnimation(alphaAnimation);

                set.setFillAfter(true);
                set.setDuration(50);

                viewer.galleryButton.startAnimation(set);
                break;
            case 7:
                // This case blocks this thread in stopAndWait until the sending worker sets
                // finished. Each worker does that right after queueing its remaining messages, so
                // 8 and 6 are handled only after this returns.
                viewer.hideProgress();

                if (viewer.saveTask != null)
                {
                    viewer.saveTask.stopAndWait();
                    viewer.saveTask = null;
                }
                if (viewer.collageTask != null)
                {
                    viewer.collageTask.stopAndWait();
                    viewer.collageTask = null;
                }
                viewer.countDownLabel.setVisibility(View.GONE);

                // Resuming clears a pause of the decode thread so that preview decoding starts
                // again.
                if (viewer.decodeThread != null)
                {
                    viewer.decodeThread.resumeDecoding();
                }
                break;
            case 8:
                AnimationSet set2 = new AnimationSet(true);

                Animation scaleAnimation2 = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set2.addAnimation(scaleAnimation2);

                set2.setDuration(100);

                viewer.imageView.startAnimation(set2);

                try
                {
                    // This thread sleeps 150 ms, longer than the 100 ms animation, before decoding
                    // resumes.
                    Thread.sleep(150);
                }
                catch (InterruptedException e)
                {
                }
                if (viewer.decodeThread != null)
                {
                    viewer.decodeThread.resumeDecoding();
                }
                break;
            case 9:
                // arg1 is a string resource id, such as strErrSave from SaveThread.
                Toast.makeText(viewer.appContext, msg.arg1, Toast.LENGTH_LONG).show();
                break;
            case 10:
                viewer.finish();
                break;
            case 11:
                CameraCommon.dismissPopup();
                break;
            case 12:
                viewer.countDownLabel.setVisibility(View.GONE);
                viewer.countLabel.setVisibility(View.GONE);

                viewer.gifButton.setVisibility(View.VISIBLE);
                viewer.galleryButton.setVisibility(View.VISIBLE);
                viewer.collageButton.setVisibility(View.VISIBLE);

                // Buttons become visible before they are turned for the current orientation.
                viewer.rotateButtons(viewer.orientation);

                ((BaseAdapter) viewer.thumbnailAdapter).notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
