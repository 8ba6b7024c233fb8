/*
 * Holds one lazily created instance whose single-thread executor runs each queued IDBCallback in
 * the order it was queued, one at a time, so actions never overlap and each sees the effects of
 * those before it.
 */
package com.weltalin.app2019.musicplayer.ypyproductions.utils;

import com.weltalin.app2019.musicplayer.ypyproductions.task.IDBCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued actions one after another on a single background thread, off the UI thread.
 */
public class DBListExcuteAction {
    private static DBListExcuteAction instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DBListExcuteAction getInstance() {
        if (instance == null) {
            instance = new DBListExcuteAction();
        }
        return instance;
    }

    public void queueAction(final IDBCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onAction();
            }
        });
    }
}
