package com.weltalin.app2019.musicplayer.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.weltalin.app2019.musicplayer.model.SongData;

import java.util.ArrayList;

/**
 * Playlist helpers over DBAdapter. A playlist is listed as a SongData whose getAlbum() is its name
 * and getNumofSong() its song count.
 */
public class UtilFunctions {

    public static ArrayList<SongData> getDatabaseData(Context context) {
        ArrayList<SongData> playlists = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        Cursor names = dbAdapter.getAllPlaylist_name();
        while (names.moveToNext()) {
            Cursor songs = dbAdapter.getPlaylistSongs(names.getString(0));
            SongData playlist = new SongData();
            playlist.setAlbum(names.getString(0));
            playlist.setNumofSong(String.valueOf(songs.getCount()));
            playlists.add(playlist);
            songs.close();
        }
        names.close();
        dbAdapter.close();
        return playlists;
    }

    /** The songs of a playlist, read from the columns DBAdapter stores. */
    public static ArrayList<SongData> getPlaylistSongs(Context context, String playlistName) {
        ArrayList<SongData> songs = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        Cursor cursor = dbAdapter.getPlaylistSongs(playlistName);
        while (cursor.moveToNext()) {
            SongData songData = new SongData();
            songData.setComposer(cursor.getString(0));
            songData.setTitle(cursor.getString(1));
            songData.setDuration(Long.parseLong(cursor.getString(2)));
            songData.setArtist(cursor.getString(3));
            songData.setAlbum(cursor.getString(4));
            songData.setPath(cursor.getString(6));
            songData.setAlbumId(Long.parseLong(cursor.getString(7)));
            songData.setSize(cursor.getString(8));
            songs.add(songData);
        }
        cursor.close();
        dbAdapter.close();
        return songs;
    }

    /** Adds one song; songId is its MediaStore _ID, the one the song's getComposer() holds. */
    public static void addTracksToPlaylist(Activity activity, String songId, String playlistName,
                                           SongData songData) {
        ArrayList<SongData> songs = new ArrayList<>();
        songs.add(songData);
        addSongs(activity, songs, songData.getTitle(), playlistName);
    }

    public static void addAlbumToPlaylist(Activity activity, String album, String playlistName) {
        addSongs(activity, songsOf(activity, album, false), album, playlistName);
    }

    public static void addArtistToPlaylist(Activity activity, String artist, String playlistName) {
        addSongs(activity, songsOf(activity, artist, true), artist, playlistName);
    }

    /** The songs of the album, or with byArtist true of the artist, of that name. */
    private static ArrayList<SongData> songsOf(Context context, String name, boolean byArtist) {
        ArrayList<SongData> songs = new ArrayList<>();
        for (SongData songData : ImusicQueryFromMediaStore.getAllListSong(context)) {
            if (name.equals(byArtist ? songData.getArtist() : songData.getAlbum())) {
                songs.add(songData);
            }
        }
        return songs;
    }

    /**
     * Copies the songs into the playlist, skipping paths already in it, and says what it did: name
     * added into the playlist, or already inserted when every song was there.
     */
    private static void addSongs(Context context, ArrayList<SongData> songs, String name,
                                 String playlistName) {
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        int added = 0;
        for (SongData songData : songs) {
            Cursor existing = dbAdapter.getPlaylistSongDATA(songData.getPath(), playlistName);
            if (existing.getCount() == 0) {
                dbAdapter.insertPlaylistSong(songData, playlistName);
                added++;
            }
            existing.close();
        }
        dbAdapter.close();
        if (added == 0) {
            Toast.makeText(context, "already Inserted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "" + name + " added" + " into " + playlistName,
                    Toast.LENGTH_LONG).show();
        }
    }
}
