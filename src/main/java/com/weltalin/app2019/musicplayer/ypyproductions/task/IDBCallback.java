package com.weltalin.app2019.musicplayer.ypyproductions.task;

/** A database or file action queued on DBListExcuteAction. */
public interface IDBCallback {
    void onAction();
}
