package com.weltalin.app2019.musicplayer.adapter;

import android.graphics.Color;

import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;

import java.util.ArrayList;

/**
 * Song rows whose title is coloured on the song now playing. The screens call
 * notifyDataSetChanged when playback starts, pauses or moves to another song.
 */
public class DifferentAllSongAdapter extends AllSongAdapter {
    public static final int PLAYING_COLOR = Color.rgb(0xFF, 0x40, 0x81);
    public static final int NORMAL_COLOR = Color.rgb(0x21, 0x21, 0x21);

    public DifferentAllSongAdapter(ArrayList<SongData> songData, CommucationListSong listener) {
        super(null, songData, listener);
    }

    @Override
    protected void bind(SongHolder holder, SongData song) {
        super.bind(holder, song);
        holder.txt_title.setTextColor(isNowPlaying(song) ? PLAYING_COLOR : NORMAL_COLOR);
    }

    private static boolean isNowPlaying(SongData song) {
        return Constant.isPlayingFirst && Constant.positionInAlbum < Constant.mListSongPlaylist.size()
                && Constant.mListSongPlaylist.get(Constant.positionInAlbum).equals(song);
    }
}
