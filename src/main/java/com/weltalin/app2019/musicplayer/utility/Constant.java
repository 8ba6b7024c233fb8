package com.weltalin.app2019.musicplayer.utility;

import com.weltalin.app2019.musicplayer.model.SongData;

import java.util.ArrayList;

/**
 * Playback state shared by every screen and the player service.
 */
public class Constant {
    /** The list the player walks, and the index of the song now playing in it. */
    public static ArrayList<SongData> mListSongPlaylist = new ArrayList<>();
    public static int positionInAlbum = 0;
    /** The stored playlists, refreshed by the home screen. */
    public static ArrayList<SongData> PLAY_LIST = new ArrayList<>();
    /** The name of the playlist created last. */
    public static String Play_name = "";
    public static boolean isPlayingFirst = false;
    /** False while playing, true while paused; the player service sets it. */
    public static boolean isplay = false;
    public static boolean shuffle = false;
    public static boolean repeate = false;
    public static boolean playall = false;
    public static boolean isallfolder = false;
}
