/*
 * Completion listener that sets the music stream back to CameraCommon.savedVolume, read when
 * playback ends. FLAG_REMOVE_SOUND_AND_VIBRATE removes any queued sound or vibration for the
 * volume change.
 */
package com.pelratra.cameraspeed;

import android.media.AudioManager;
import android.media.MediaPlayer;

class VolumeRestoreListener implements MediaPlayer.OnCompletionListener {
    private final AudioManager audioManager;

    VolumeRestoreListener(AudioManager audioManager) {
        this.audioManager = audioManager;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restores the music stream volume to CameraCommon.savedVolume when playback ends.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, CameraCommon.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
