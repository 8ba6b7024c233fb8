/*
 * Reuses AllSongAdapter's row inflation, click forwarding and item count, and overrides only bind
 * to show album fields.
 */
package com.weltalin.app2019.musicplayer.adapter;

import android.content.Context;

import com.weltalin.app2019.musicplayer.model.SongData;

import java.util.ArrayList;

/** Album rows: the album, its artist and song count, and the album's art. */
public class AlbumAdapter extends AllSongAdapter {

    public AlbumAdapter(Context context, ArrayList<SongData> songData, CommucationListSong listener) {
        super(context, songData, listener);
    }

    @Override
    protected void bind(SongHolder holder, SongData album) {
        holder.txt_title.setText(album.getAlbum());
        // Artist "A" with numofSong "12" shows "A | 12 Songs"; a null field is printed as "null"
        // by string concatenation.
        holder.txt_artist.setText(album.getArtist() + " | " + album.getNumofSong() + " Songs");
        // Album entries carry their own art location, unlike song rows, which build a URI from the
        // album id.
        showArt(holder, album.getAlbumArt());
    }
}
