/*
 * Reads audio entries from the device's external MediaStore and turns each into a SongData,
 * keeping only entries whose path exists as a regular file. getAllListSong returns a fresh list
 * and also refills the static listOfSongs1 with the same SongData objects. getdatawithoutads
 * returns that static list without querying again, so it is empty until getAllListSong has run.
 * The class also checks network connectivity and builds album-art URIs from an album id; one
 * overload checks that the art can be decoded and the other does not.
 */
package com.weltalin.app2019.musicplayer.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.ypyproductions.utils.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the device's audio list from MediaStore. Each call refills the static list that
 * getdatawithoutads hands out.
 */
public class ImusicQueryFromMediaStore {
    public static ArrayList<SongData> listOfSongs1 = new ArrayList<>();

    /**
     * Returns the songs sorted by title. The same songs go into listOfSongs1, read through
     * getdatawithoutads.
     */
    public static ArrayList<SongData> getAllListSong(Context context){
        // A null projection fetches every column; rows come back sorted by title, ascending.
        Cursor cursor1 =context.getContentResolver().query(MediaStore.Audio.Media
                .EXTERNAL_CONTENT_URI,null,null,null,MediaStore.Audio.AudioColumns.TITLE + " ASC");

        ArrayList<SongData> listOfSongs = new ArrayList<>();
        listOfSongs1.clear();



        while (cursor1.moveToNext()){
             String title =
                    cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            String artist =
                    cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            String album =
                    cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
            long duration =
                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            String data =
                    cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            long albumId =
                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
            // The _ID is kept as a string in the composer field; Functions passes it on as the
            // track id when adding a single song to a playlist.
            String id =
                    cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns._ID));




            // getColumnIndexOrThrow throws IllegalArgumentException if the size column is absent,
            // unlike the getColumnIndex calls above, which return -1.
            String size = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            SongData songData = new SongData();
            songData.setTitle(title);
           songData.setSize(size);
            songData.setAlbum(album);
            songData.setArtist(artist);
            songData.setDuration(duration);
            songData.setPath(data);
            songData.setAlbumId(albumId);
            songData.setComposer(id);
            songData.setSelected(0);


            // Only rows whose path exists as a regular file are kept.
            if (StringUtils.isEmptyString(data)) {
            } else {
                File file = new File(data);
                if (file.exists()) {
                    if (file.isFile()) {
                        listOfSongs.add(songData);
                        listOfSongs1.add(songData);
                    }
                }

            }

        }

        cursor1.close();



        Log.e("SIZE123", "SIZE: " + listOfSongs.size());
        return listOfSongs;
    }
    public static ArrayList<SongData> getdatawithoutads(){
        return listOfSongs1;
    }



    /**
     * True only when there is an active network that reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager
                .getActiveNetworkInfo().isConnected();
    }
    //Album art URI for an album id, or null when the art can't be decoded
    public static Uri getAlbumartURI(Context context, Long albumid){

        Uri albumArtUri = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // albumid is unboxed when the URI is built, so a null id throws NullPointerException,
        // which the catch for Error doesn't stop. An Error during decoding, such as
        // OutOfMemoryError, is swallowed, and the URI built before it is returned.
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumid);

            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(albumArtUri, "r");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return null;
            }
            if(pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                // The whole bitmap is decoded only to test that the art is readable; a null result
                // turns the returned URI into null.
                Bitmap art= BitmapFactory.decodeFileDescriptor(fd, null, options);
                if(art == null)albumArtUri = null;
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Error ee) {}
        return albumArtUri;
    }

    /**
     * Builds the album-art URI without checking that any art exists for the id.
     */
    public static Uri getAlbumartURI(Long albumid){

        Uri albumArtUri = null;

        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumid);


        return albumArtUri;
    }


}
