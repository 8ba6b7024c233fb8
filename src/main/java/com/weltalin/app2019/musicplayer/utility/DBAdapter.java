package com.weltalin.app2019.musicplayer.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltalin.app2019.musicplayer.model.SongData;

/**
 * The app's own database: playlist names, the songs of each playlist and the songs of each folder.
 * The two song tables share their 9 columns, read by position: 0 song _ID, 1 title, 2 duration,
 * 3 artist, 4 album, 5 playlist or folder name, 6 path, 7 album id, 8 size.
 */
public class DBAdapter {
    private static final String DATABASE_NAME = "music_player.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PLAYLIST_NAME = "playlist_name";
    private static final String TABLE_PLAYLIST_SONG = "playlist_song";
    private static final String TABLE_FOLDER_SONG = "folder_song";
    private static final String NAME = "name";
    private static final String PATH = "path";
    private static final String[] SONG_COLUMNS = {"song_id", "title", "duration", "artist", "album",
            NAME, PATH, "album_id", "size"};

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public long insertPlaylisname(String name) {
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        return db.insert(TABLE_PLAYLIST_NAME, null, values);
    }

    /** The playlist of that name, if it is stored. */
    public Cursor getPlaylist_name(String name) {
        return db.query(TABLE_PLAYLIST_NAME, null, NAME + " = ?", new String[]{name}, null, null, null);
    }

    /** Every playlist name, oldest first. */
    public Cursor getAllPlaylist_name() {
        return db.query(TABLE_PLAYLIST_NAME, new String[]{NAME}, null, null, null, null, "rowid");
    }

    public long insertPlaylistSong(String songId, String title, String duration, String artist,
                                   String album, String playlistName, String path, String albumId,
                                   String size) {
        return insertSong(TABLE_PLAYLIST_SONG, songId, title, duration, artist, album, playlistName,
                path, albumId, size);
    }

    /** The rows of that playlist holding that path. */
    public Cursor getPlaylistSongDATA(String path, String playlistName) {
        return db.query(TABLE_PLAYLIST_SONG, SONG_COLUMNS, PATH + " = ? AND " + NAME + " = ?",
                new String[]{path, playlistName}, null, null, null);
    }

    /** The songs of a playlist in the order they were added. */
    public Cursor getPlaylistSongs(String playlistName) {
        return db.query(TABLE_PLAYLIST_SONG, SONG_COLUMNS, NAME + " = ?",
                new String[]{playlistName}, null, null, "rowid");
    }

    /** Deletes the playlist of that name with its songs. */
    public void deletePlylistSong(String playlistName) {
        db.delete(TABLE_PLAYLIST_SONG, NAME + " = ?", new String[]{playlistName});
        db.delete(TABLE_PLAYLIST_NAME, NAME + " = ?", new String[]{playlistName});
    }

    public long insertPlaylistSong(SongData song, String playlistName) {
        return insertSong(TABLE_PLAYLIST_SONG, song, playlistName);
    }

    public long insertFolderSong(SongData song, String folderName) {
        return insertSong(TABLE_FOLDER_SONG, song, folderName);
    }

    /** The songs of a folder, by folder name. */
    public Cursor getFolderSongData(String folderName) {
        return db.query(TABLE_FOLDER_SONG, SONG_COLUMNS, NAME + " = ?", new String[]{folderName},
                null, null, null);
    }

    public void deleteFolderSong(String path) {
        db.delete(TABLE_FOLDER_SONG, PATH + " = ?", new String[]{path});
    }

    /** Empties the folder table before the folders are indexed again. */
    public void deleteAllFolderSong() {
        db.delete(TABLE_FOLDER_SONG, null, null);
    }

    private long insertSong(String table, SongData song, String name) {
        return insertSong(table, song.getComposer(), song.getTitle(),
                String.valueOf(song.getDuration()), song.getArtist(), song.getAlbum(), name,
                song.getPath(), String.valueOf(song.getAlbumId()), song.getSize());
    }

    private long insertSong(String table, String... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            values.put(SONG_COLUMNS[i], columns[i]);
        }
        return db.insert(table, null, values);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_NAME + " (" + NAME + " TEXT NOT NULL)");
            String columns = " (" + android.text.TextUtils.join(" TEXT, ", SONG_COLUMNS) + " TEXT)";
            db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONG + columns);
            db.execSQL("CREATE TABLE " + TABLE_FOLDER_SONG + columns);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
