/*
 * Drives the camera screen's buttons from raw touch events. A press builds a short scale-up
 * animation, usually combined with a fixed rotation for the current orientation, and plays it on
 * the touched button. A few buttons also toggle shared CameraCommon state or schedule handler
 * messages. The two shutter buttons send presses to HSCamera's HD or HS shutter methods, chosen by
 * CameraCommon.centerHd, and the HS path also needs the release event. Returning true consumes an
 * event; the final false leaves it to the view's own handling.
 */
package com.pelratra.cameraspeed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

// Button press animations and shutter handling
class ButtonTouchAnimationListener implements View.OnTouchListener {
    final HSCamera camera;

    ButtonTouchAnimationListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed and ignored until the preview exists.
        if (camera.preview == null) {
            return true;
        }
        // The set is built on every event before any check, though only ACTION_DOWN cases start
        // it.
        AnimationSet animationSet = new AnimationSet(false);
        // Grows the button from 80% to full size about its centre over 200 ms. The gallery, sound
        // and option buttons play this animation alone, without the rotation.
        ScaleAnimation scaleDown = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setFillAfter(false);
        scaleDown.setDuration(200L);
        RotateAnimation rotation = null;
        // The rotation has equal start and end angles and zero duration. It only holds the button
        // at 0 degrees when orientation is 0 and at -90 degrees otherwise, and fill-after keeps
        // that angle.
        if (camera.orientation == 0) {
            rotation = new RotateAnimation(0.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotation = new RotateAnimation(-90.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotation.setFillAfter(true);
        rotation.setDuration(0L);
        animationSet.addAnimation(scaleDown);
        animationSet.addAnimation(rotation);
        // The set runs for 200 ms, and its fill-after keeps the final transform, including the
        // rotation, once the press animation ends.
        animationSet.setDuration(200L);
        animationSet.setFillAfter(true);
        // While focusing, a touch on any button except the main shutter is consumed, clears
        // isFocusing and plays no animation. The main shutter falls through to its normal
        // handling.
        if ((camera.isFocusing) && (v.getId() != R.id.BtnMainShutter)) {
            Log.d("sample_dev", "*** mIsFocusing = TRUE ***");
            camera.isFocusing = false;
            return true;
        }
        // While zooming, every touch, both shutters included, is consumed; its only effect is
        // clearing isFocusing.
        if (camera.isZooming) {
            Log.d("sample_dev", "*** mIsZooming = TRUE ***");
            camera.isFocusing = false;
            return true;
        }
        // Most cases animate only on ACTION_DOWN; their move and up events fall through to the
        // final return false.
        switch (v.getId()) {
        case R.id.BtnEffect:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.effectButton.startAnimation(animationSet);
            break;
        case R.id.BtnTimer:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.timerButton.startAnimation(animationSet);
            break;
        case R.id.BtnSettings:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.settingsButton.startAnimation(animationSet);
            break;
        case R.id.BtnFlashlight:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.flashlightButton.startAnimation(animationSet);
            break;
        case R.id.BtnSpeed:
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camera.speedButton.startAnimation(animationSet);
                // Each press reschedules handler message 26, 8 seconds out here against 6 for the
                // switch, grid and brightness buttons. Repeated presses therefore keep pushing it
                // back.
                camera.handler.removeMessages(26);
                camera.handler.sendEmptyMessageDelayed(26, 8000L);
            }
            break;
        case R.id.BtnSwitch:
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camera.switchButton.startAnimation(animationSet);
                camera.handler.removeMessages(26);
                camera.handler.sendEmptyMessageDelayed(26, 6000L);
            }
            break;
        case R.id.BtnHelp:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.helpButton.startAnimation(animationSet);
            break;
        case R.id.BtnSelect1:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.select1Button.startAnimation(animationSet);
            break;
        case R.id.BtnGrid:
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camera.gridButton.startAnimation(animationSet);
                // Each press flips the shared showGrid flag and applies the new value, so two
                // presses restore the original state.
                CameraCommon.showGrid = !CameraCommon.showGrid;
                camera.setGridVisible(CameraCommon.showGrid);
            }
            // Unlike the other buttons, this reschedule sits outside the ACTION_DOWN check. Every
            // grid touch event, moves and releases included, pushes message 26 back to 6 seconds.
            camera.handler.removeMessages(26);
            camera.handler.sendEmptyMessageDelayed(26, 6000L);
            break;
        case R.id.BtnGallery:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.galleryButton.startAnimation(scaleDown);
            break;
        case R.id.BtnSound:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.soundButton.startAnimation(scaleDown);
            break;
        case R.id.BtnBright:
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camera.brightButton.startAnimation(animationSet);
                camera.handler.removeMessages(26);
                camera.handler.sendEmptyMessageDelayed(26, 6000L);
            }
            break;
        case R.id.BtnGIFMode:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.gifModeButton.startAnimation(animationSet);
            break;
        case R.id.BtnFreeze:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.freezeButton.startAnimation(animationSet);
            break;
        case R.id.BtnFocusType:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.focusTypeButton.startAnimation(animationSet);
            break;
        case R.id.BtnOption:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.optionButton.startAnimation(scaleDown);
            break;
        case R.id.BtnAutoSave1:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.autoSave1Button.startAnimation(animationSet);
            break;
        case R.id.BtnGifRewind:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.gifRewindButton.startAnimation(animationSet);
            break;
        case R.id.BtnUpload:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.uploadButton.startAnimation(animationSet);
            break;
        case R.id.BtnAutoSave12:
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                camera.autoSave12Button.startAnimation(animationSet);
            break;
        // centerHd decides the shutter roles. When it is false this sub shutter is the HD shutter
        // and the main one the HS shutter; when it is true the roles swap.
        case R.id.BtnSubShutter:
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // With timerSecondsLeft above 0 a press changes timerAction and sends message 32
                // instead of animating the shutter.
                if (CameraCommon.timerSecondsLeft > 0) {
                    // timerAction 2 is chosen when this button is the HD shutter, and that case
                    // also hides the main shutter; 3 is chosen when it is the HS shutter.
                    if (!(CameraCommon.centerHd)) {
                        CameraCommon.timerAction = 2;
                        camera.mainShutterButton.setVisibility(View.INVISIBLE);
                    } else {
                        CameraCommon.timerAction = 3;
                    }
                    camera.updateShutterState();
                    camera.handler.sendEmptyMessage(32);
                    return true;
                }
                // The frame listener is set before either shutter method is called, so that call
                // starts with mainShotListener attached.
                camera.preview.setFrameListener(camera.mainShotListener);
                if (!(CameraCommon.centerHd)) {
                    camera.pressHdShutter(camera.subShutterButton, animationSet);
                    return true;
                }
                // Only in shutter modes 7, 8 and 9 is the main shutter shown with the stop image
                // before the HS press; other modes leave it as it was.
                if ((CameraCommon.shutterMode == 7)
                        || (CameraCommon.shutterMode == 8)
                        || (CameraCommon.shutterMode == 9)) {
                    camera.mainShutterButton.setImageResource(R.drawable.img_btn_stop);
                    camera.mainShutterButton.setVisibility(View.VISIBLE);
                }
                camera.pressHsShutter(camera.subShutterButton, animationSet);
                return true;
            }
            // ACTION_HOVER_EXIT counts as a release too. Only the HS role needs a release call,
            // and its return value becomes the listener's result. During a countdown the release
            // is consumed and does nothing.
            if ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT)) {
                if (CameraCommon.timerSecondsLeft > 0) return true;
                if (CameraCommon.centerHd) {
                    return camera.releaseHsShutter(camera.subShutterButton, animationSet);
                }
            }
            break;
        case R.id.BtnMainShutter:
            // Checks run in order: a running countdown first, then a pending burst, and only then
            // the actual shot.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (CameraCommon.timerSecondsLeft > 0) {
                    // Mirrors the sub shutter: here centerHd true makes this the HD shutter,
                    // giving timerAction 2 and hiding this button; otherwise timerAction is 3.
                    if (CameraCommon.centerHd) {
                        CameraCommon.timerAction = 2;
                        camera.mainShutterButton.setVisibility(View.INVISIBLE);
                    } else {
                        CameraCommon.timerAction = 3;
                    }
                    camera.updateShutterState();
                    camera.handler.sendEmptyMessage(32);
                    return true;
                }
                // A positive burstFramesLeft makes this press reset it to -1 and clear abortRequested,
                // taking no picture.
                if (CameraCommon.burstFramesLeft > 0) {
                    CameraCommon.burstFramesLeft = -1;
                    CameraCommon.abortRequested = false;
                    camera.updateShutterState();
                    return true;
                }
                camera.preview.setFrameListener(camera.mainShotListener);
                // For example, with centerHd false this press goes to pressHsShutter and the later
                // release to releaseHsShutter.
                if (CameraCommon.centerHd) {
                    camera.pressHdShutter(camera.mainShutterButton, animationSet);
                    return true;
                }
                camera.pressHsShutter(camera.mainShutterButton, animationSet);
                return true;
            }
            if ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT)) {
                if (CameraCommon.timerSecondsLeft > 0) return true;
                if (!(CameraCommon.centerHd)) {
                    return camera.releaseHsShutter(camera.mainShutterButton, animationSet);
                }
            }
            break;
        default:
            break;
        }
        // Events not handled above are left unconsumed, including non-down events on the plain
        // buttons and HD-role releases.
        return false;
    }
}
