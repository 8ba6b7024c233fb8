/*
 * On any broadcast it receives, it asks the system to start both services; starting a service that
 * is already running only delivers another start command to it.
 */
package com.weltalin.app2019.musicplayer.appservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the services again when SupportService is destroyed. */
public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MusicPlayerService.class));
        context.startService(new Intent(context, SupportService.class));
    }
}
