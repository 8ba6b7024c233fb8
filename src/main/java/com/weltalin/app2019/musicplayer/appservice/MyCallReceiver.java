package com.weltalin.app2019.musicplayer.appservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Pauses playback when a call rings or is taken, and resumes it when the call ends if this
 * receiver was the one that paused it.
 */
public class MyCallReceiver extends BroadcastReceiver {
    private static boolean pausedByCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        MusicPlayerService service = MusicPlayerService.getInstance();
        if (service == null || state == null) {
            return;
        }
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (pausedByCall && !service.isPlaying()) {
                service.clickPlayMusic();
            }
            pausedByCall = false;
        } else if (service.isPlaying()) {
            service.clickPlayMusic();
            pausedByCall = true;
        }
    }
}
