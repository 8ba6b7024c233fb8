/*
 * Keeps three JSON strings in one private preferences file, each under its own key. Every public
 * pair reads through get and writes through set, so a setter replaces the whole stored string and
 * the caller must pass the full list each time.
 */
package com.weltalin.app2019.musicplayer.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored lists as JSON: favourites, the last played song and the recent
 * songs. Each getter returns "" when nothing is stored.
 */
public class SharedPreferencesUtil1 {
    private static final String PREFS = "music_player";
    private static final String FAVOURITE_DATA = "video_data";
    private static final String LAST_PLAY = "last_play";
    private static final String RECENT_SONG_DATA = "recent_song_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // get right after set already sees the new string.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getFavouriteData(Context context) {
        return get(context, FAVOURITE_DATA);
    }

    public static void setFavouriteData(Context context, String json) {
        set(context, FAVOURITE_DATA, json);
    }

    public static String getLastPlay(Context context) {
        return get(context, LAST_PLAY);
    }

    public static void setLastPlay(Context context, String json) {
        set(context, LAST_PLAY, json);
    }

    public static String getRecentSongData(Context context) {
        return get(context, RECENT_SONG_DATA);
    }

    public static void setRecentSongData(Context context, String json) {
        set(context, RECENT_SONG_DATA, json);
    }
}
