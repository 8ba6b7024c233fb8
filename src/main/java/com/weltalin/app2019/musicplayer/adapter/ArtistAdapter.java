package com.weltalin.app2019.musicplayer.adapter;

import android.content.Context;

import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.model.SongData;

import java.util.ArrayList;

/**
 * Rows of a name and a song count, the name in getAlbum(): artists, and also folders and
 * playlists.
 */
public class ArtistAdapter extends AllSongAdapter {

    public ArtistAdapter(Context context, ArrayList<SongData> songData, CommucationListSong listener) {
        super(context, songData, listener);
    }

    @Override
    protected void bind(SongHolder holder, SongData entry) {
        holder.txt_title.setText(entry.getAlbum());
        holder.txt_artist.setText(entry.getNumofSong() + " Songs");
        holder.image_song.setImageResource(R.mipmap.ic_launcher);
    }
}
