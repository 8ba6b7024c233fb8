/*
 * Plain value object carrying a message and, through the three-argument constructor, a
 * current-time string and an int progress; the one-argument constructor leaves the time null and
 * the progress 0.
 */
package com.weltalin.app2019.musicplayer.utility;

public class MessageEvent {
    public String mMessage;
    public String mCurrentTime;
    public int progress;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public MessageEvent(String message, String currentTime, int progress) {
        mMessage=message;
        mCurrentTime=currentTime;
        this.progress=progress;
    }



    public String getmCurrentTime() {
        return mCurrentTime;
    }

    public int getmProgress() {
        return progress;
    }
}
