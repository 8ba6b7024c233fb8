package com.weltalin.app2019.musicplayer.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the player's services alive: when the system destroys it, it broadcasts
 * "YouWillNeverKillMe", and RestartServiceReceiver starts the services again.
 */
public class SupportService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent("YouWillNeverKillMe"));
    }
}
