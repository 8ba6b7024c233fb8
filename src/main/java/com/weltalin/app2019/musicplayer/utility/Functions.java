/*
 * Static helpers for the player's screens. They cover confirmation dialogs that delete a song file
 * (then its MediaStore row and database row) or a playlist, a song-details dialog, and a bottom
 * sheet for adding a track, album, artist or folder to a playlist. They also handle playlist
 * creation, ringtone setting, sharing and a rating prompt. State is shared through static fields:
 * the constructor sets callback, which runs after a new playlist is saved or a song is deleted;
 * baseBottomDialog holds the open sheet so a row click can close it; playlist holds the rows
 * listed in that sheet. Creating a playlist from the sheet calls CreatePlaylist first, then
 * constructs Functions with a callback that adds the pending item once the name is saved. Database
 * access goes through a DBAdapter opened and closed around each use.
 */
package com.weltalin.app2019.musicplayer.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.bottomanimation.BaseBottomDialog;
import com.weltalin.app2019.musicplayer.bottomanimation.BottomDialog;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.view.CircleImageView;
import com.weltalin.app2019.musicplayer.ypyproductions.task.IDBCallback;
import com.weltalin.app2019.musicplayer.ypyproductions.utils.DBListExcuteAction;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Functions {

    /**
     * Run once CreatePlaylist saves a new name, and after a confirmed file delete in deleteSong. It
     * is null until a Functions is made; a delete before then runs none.
     */
    public static Callback callback;
    /**
     * Holds the sheet opened by the latest addtoplaylist call, so a row click in addLayout can
     * dismiss it before acting; it still points at that sheet after dismissal until the next call
     * replaces it.
     */
    public static BaseBottomDialog baseBottomDialog;
    /**
     * Replaced on each addtoplaylist call with a fresh read from UtilFunctions.getDatabaseData;
     * bindView reads it when the sheet lays out its rows.
     */
    public static ArrayList<SongData> playlist = new ArrayList<>();

    /**
     * Keeps the callback in the static field, where CreatePlaylist runs it.
     */
    public Functions(Callback mcallback) {
        callback = mcallback;
    }

    /**
     * Asks for confirmation, then deletes the file at path; only if that delete succeeds does it
     * remove the MediaStore row for songId and the database row matching path, then run callback.
     * If path is missing or names a directory, Yes just closes the dialog and nothing is queued.
     * The steps are handed to DBListExcuteAction's queue as one action, so they stay in this
     * order.
     */
    public static void deleteSong(final Context context, final String path, final int songId){
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle( " Delete ");
        builder.setMessage("Are you sure?");
        try {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Opened inside the queued action, once the file is deleted, and closed there.
                    final DBAdapter dbAdapter = new DBAdapter(context);
                    final File file = new File(path);
                    if (file.exists() && file.isFile()){
                        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
                            @Override
                            public void onAction() {
                                // Rows are removed only after a successful delete, so a file that
                                // can't be deleted keeps its MediaStore and database entries.
                                if (file.delete()) {

                                    deleteSongFromMediaStore(context,songId);
                                    dbAdapter.open();
                                    dbAdapter.deleteFolderSong(String.valueOf(path));
                                    Log.e("deletevalue", String.valueOf(songId));
                                    dbAdapter.close();
                                    if (callback != null) callback.Refresh();
                                }
                            }
                        });
                    }

                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

        // Set up the buttons
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * The adapter is opened on confirm. The caller's refresh runs once the playlist is deleted.
     */
    public static void deletePlaylistItem(final Context context, final String playlistName, final Callback refresh){
        final DBAdapter dbAdapter= new DBAdapter(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle( " Delete ");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dbAdapter.open();
                dbAdapter.deletePlylistSong(playlistName);


                Toast.makeText(context,"Delete",Toast.LENGTH_SHORT).show();
                dbAdapter.close();
                // refresh is called with no null check, so callers must pass one.
                refresh.Refresh();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes the external audio row whose _ID is id; any exception the resolver throws is printed
     * and swallowed, so deleteSong goes on to the database step either way.
     */
    public static void deleteSongFromMediaStore(Context context, long id) {
        try {
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            context.getContentResolver().delete(contentUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen details dialog for one song, with album art loaded by Glide. The view
     * ids are reused for other content: path shows the album, width the artist, height the
     * duration read from the file, mimetype the file size and date the path. If anything in the
     * try block throws, the catch builds the same dialog again from the same song.
     */
    public static void showDialogOptions(Context context, SongData file) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AboutDialog);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.songdetail, null);

        TextView name = (TextView) view.findViewById(R.id.text);
        TextView path = (TextView) view.findViewById(R.id.path);
        TextView width = (TextView) view.findViewById(R.id.width);
        TextView height = (TextView) view.findViewById(R.id.height);
        TextView mimetype = view.findViewById(R.id.mimetype);
        TextView date = view.findViewById(R.id.date);
        CircleImageView img = view.findViewById(R.id.song_image);

        try {
            long albumId = file.getAlbumId();
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.mipmap.ic_launcher);
            Glide.with(context)
                    .load("content://media/external/audio/albumart"
                            + "/" + albumId)
                    .apply(requestOptions)
                    .into(img);


            ImageView btnClose = view.findViewById(R.id.btn_close);
        name.setText(""+file.getTitle());
        path.setText(""+file.getAlbum());
        width.setText(""+file.getArtist());
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getPath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            // extractMetadata may return null, and then parseLong throws. In the try block this
            // drops into the catch, which shows the rest without the duration.
            height.setText(Utilities.milliSecondsToTimer(Long.parseLong(duration))+" min");
            File file1 = new File(file.getPath());
            if (file1.exists()) {

                // Example: 3,145,728 bytes gives 3072.0 KB, which is at least 1024, so it shows
                // 3072 / 1024 as "3 MB"; 512,000 bytes gives 500.0 and shows " 500 KB". The
                // pattern keeps at most two decimals.
                long size = file1.length();
                double filesize = size / 1024.0d;
                Log.e("filesize",(double)size+"    "+filesize);
                if (filesize >= 1024.0d) {
                    mimetype.setText(new DecimalFormat("##.##").format(filesize / 1024.0d) + " MB");
                } else {

                    mimetype.setText(" "+new DecimalFormat("##.##").format(filesize) + " KB");
                }

            }
        date.setText(""+file.getPath());

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(null);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        // Multiplying by 1.0 keeps the full screen size, so the dialog fills the display in both
        // directions.
        layoutParams.width = (int) (screenWidth * 1.0f);
        layoutParams.height = (int) (screenHeight * 1.0f);

        alertDialog.getWindow().setAttributes(layoutParams);

        } catch (Exception e) {
            // Fallback for any exception in the try block. It rebuilds the dialog but skips the
            // duration when the retriever returns none. The views were found before the try, so
            // only the close button is looked up again.
            ImageView btnClose = view.findViewById(R.id.btn_close);
            name.setText(""+file.getTitle());
            path.setText(""+file.getAlbum());
            width.setText(""+file.getArtist());
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getPath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // release() declares IOException on newer SDKs.
            try {
                mmr.release();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            if (duration != null)
                height.setText(Utilities.milliSecondsToTimer(Long.parseLong(duration))+" min");
            File file1 = new File(file.getPath());
            if (file1.exists()) {

                long size = file1.length();
                double filesize = size / 1024.0d;
                Log.e("filesize",(double)size+"    "+filesize);
                if (filesize >= 1024.0d) {
                    mimetype.setText(new DecimalFormat("##.##").format(filesize / 1024.0d) + " MB");
                } else {

                    mimetype.setText(" "+new DecimalFormat("##.##").format(filesize) + " KB");
                }

            }
            date.setText(""+file.getPath());

            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.getWindow().setBackgroundDrawable(null);
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

            layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
            layoutParams.width = (int) (screenWidth * 1.0f);
            layoutParams.height = (int) (screenHeight * 1.0f);

            alertDialog.getWindow().setAttributes(layoutParams);
        }



    }



    /**
     * Formats milliseconds as m:ss or h:m:ss. Example: 3,725,000 ms gives hours 1, minutes 2,
     * seconds 5, shown as "1:2:05".
     */
    public static String convertDuration(long duration){
        long minutes;
        long hours;
        try {
            hours = duration /(60 * 60 * 1000);
            long remaining_minutes = duration -(hours * 60 * 60 * 1000);
            minutes = remaining_minutes/(60 * 1000);

            String
                    sminutes = String.valueOf(minutes);
            // Only a zero minute count is padded. Example: 30,000 ms gives "00:30", but 305,000 ms
            // gives minutes 5 and seconds 5, shown as "5:05".
            if(
                    sminutes.equals("0"))
            {
                sminutes  = "00";
            }
            // The leftover seconds, padded to two digits: 5 gives "05".
            String sseconds = String.valueOf((remaining_minutes -(minutes * 60 * 1000)) / 1000);
            if(sseconds.length()<2) {
                sseconds = "0" + sseconds;
            }
            else {
                // For non-negative durations the seconds stay below 60, so this branch keeps both
                // digits unchanged.
                sseconds = sseconds.substring(0, 2);
            }
            String time;
            if(hours>0) {
                time = hours + ":" + sminutes + ":" + sseconds;
            }
            else {
                time = sminutes + ":"+ sseconds;
            }
            return time;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens a bottom sheet listing the saved playlists plus a "Create new Playlist" row; addLayout
     * wires each row to add songData to the chosen playlist. type selects what is added: 0 the
     * single track, 1 the artist, 2 the album, 3 the folder. The artist, album and folder cases
     * all pass songData.getAlbum() as the key. The playlists are read when this method runs, and
     * the rows are built when the sheet binds its view.
     */
    public static void addtoplaylist(final Activity activity, FragmentManager fragmentManager,
                                     final SongData songData, final int type){
        playlist.clear();
        playlist=UtilFunctions.getDatabaseData(activity);

        baseBottomDialog = BottomDialog.create(fragmentManager).setViewListener(new BottomDialog
                .ViewListener() {
            @Override
            public void bindView(View view) {
                final LinearLayout lyt_ = view.findViewById(R.id.lyt_playlist);

                for (int i = 0; i < playlist.size(); i++) {

                    // The name shown on each row comes from the stored record's album field.
                    final String name = playlist.get(i).getAlbum();
                    addLayout(activity,lyt_,name,songData,type);

                }
                // Added after the loop, so the create row comes after the playlist rows.
                addLayout(activity,lyt_,"Create new Playlist",songData,type);


            }
        })
                .setLayoutRes(R.layout.create_playlist)  // dialog layout
                .setDimAmount(0.5f)  // Dialog window background dim
                .setTag("BottomDialog")  // Dialog fragment tag
                .show();

    }

    /**
     * Inflates one row labelled name into lyt_ and wires its click. The click reads the label back
     * from the row, so the label decides the action: "Create new Playlist", matched ignoring case,
     * opens the naming dialog, and any other label is used as the target playlist name.
     */
    private static void addLayout(final Activity activity, LinearLayout lyt_,
                                  String name, final SongData songData, final int type) {
        final View layout = LayoutInflater.from(activity)
                .inflate(R.layout.item_playlist_name, lyt_, false);
        final TextView textView = layout.findViewById(R.id.txt_playlist_name);
        textView.setText(""+name);


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseBottomDialog != null)
                    baseBottomDialog.dismiss();
                String ref = textView.getText().toString();

                if (ref.equalsIgnoreCase("Create new Playlist")) {
                    // CreatePlaylist only shows its dialog and returns. The Functions built next
                    // stores this callback in the static field before the user can press Save, so
                    // the save step runs this Refresh, which adds the item to the name left in
                    // Constant.Play_name.
                    CreatePlaylist(activity);
                    new Functions(new Callback() {
                        @Override
                        public void Refresh() {
                            if (type == 0) {
                                // For a single track, the composer field carries the MediaStore
                                // _ID that ImusicQueryFromMediaStore stores there.
                                UtilFunctions.addTracksToPlaylist(activity, songData.getComposer(),
                                        Constant.Play_name, songData);
                            }
                            else if (type==2){
                                UtilFunctions.addAlbumToPlaylist(activity,songData.getAlbum(),
                                        Constant.Play_name);
                            }
                            else if (type==1){
                                UtilFunctions.addArtistToPlaylist(activity,songData.getAlbum(),
                                        Constant.Play_name);
                            }
                            else if (type==3){
                                addFolderPlaylist(activity,songData.getAlbum(),
                                        Constant.Play_name);
                            }
                        }
                    });

                }
                else {
                    // Types other than 0 to 3 add nothing.
                    if (type == 0) {
                        UtilFunctions.addTracksToPlaylist(activity, songData.getComposer(), ref,
                               songData);
                    }
                    else if (type==2){
                        UtilFunctions.addAlbumToPlaylist(activity,songData.getAlbum(),ref);
                    }
                    else if (type==1){
                        UtilFunctions.addArtistToPlaylist(activity,songData.getAlbum(),ref);
                    }
                    else if (type==3){
                        addFolderPlaylist(activity,songData.getAlbum(),ref);
                    }
                }


            }
        });



        lyt_.addView(layout);
    }
    /**
     * Notification hook run after a new playlist is saved and after a confirmed delete in
     * deleteSong.
     */
    public interface Callback {
        public void Refresh();
    }

    /**
     * Shows a dialog for naming a new playlist. Blank names are rejected and duplicates are found
     * by querying the name. A new name is saved in Constant.Play_name, then the callback runs.
     */
    public static String CreatePlaylist(final Activity activity){

        final DBAdapter dbAdapter = new DBAdapter(activity);
        AlertDialog.Builder builder;
        // On API 23 and up the builder uses the Alert_Dialog theme through a ContextThemeWrapper;
        // older versions use the activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Alert_Dialog));
        else
            builder = new AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_layout, null);

        // Pass null as the parent view because its going in the dialog layout
        final EditText editText = (EditText) view.findViewById(R.id.edt_playlist_name);
        Button btnCance = (Button) view.findViewById(R.id.btn_cancle);
        Button btnSave = (Button) view.findViewById(R.id.btn_save);

        builder.setView(view);
        final String[] PlayName = new String[1];
        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                Log.d("zvczxvzx", "User name: " + name);

                // matches("") is true only for the empty string; a name made of spaces is not
                // caught here and goes on to the duplicate check.
                if (name.matches("")) {
                    editText.setError("Enter Playlylist name");
                    // Returning here skips the dismiss below, so the dialog stays open with the
                    // error shown.
                    return;
                } else {
                    dbAdapter.open();
                    Cursor names = dbAdapter.getPlaylist_name(name);
                    int count = names.getCount();
                    names.close();
                    // Any stored row for this name counts as a duplicate: nothing is saved, the
                    // callback doesn't run, and the dialog closes after the toast.
                    if (count > 0) {
                        Toast.makeText(activity, "Already created", Toast.LENGTH_LONG).show();
                        dbAdapter.close();
                    } else {
                        dbAdapter.insertPlaylisname(name);
                        dbAdapter.close();
                        // Set before the callback runs, because the Refresh built in addLayout
                        // reads Constant.Play_name to pick the target playlist. The rating prompt
                        // follows each newly saved playlist.
                        Constant.Play_name = name;
                        displayRatingDialogue(activity);
                        callback.Refresh();

                    }


                }
                dialog.dismiss();
            }
        });
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return PlayName[0];
    }

    /**
     * Marks the file at songData's path as a ringtone in MediaStore and makes it the default
     * ringtone. When a MediaStore row already has this path, that row is updated by its _ID and
     * the URI is built from that ID. Otherwise a new row is inserted and the URI returned by
     * insert is used. If the path is not a regular file, nothing happens and no toast is shown.
     */
    public static void SetAsRingtone(Context context, SongData songData) {

        final File file = new File(songData.getPath());
        if (file.isFile())
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songData.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri newuri;
            // Each getIdFromContentUri call in this branch runs its own query for the same path.
            if (getIdFromContentUri(context,file.getAbsolutePath())==null) {
                newuri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            else {
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values,
                        MediaStore.Audio.Media._ID + " = ?",new String[]{ getIdFromContentUri(context,file.getAbsolutePath())});

                newuri = Uri.parse(String.format("content://media/external/audio/media/%1$s",
                        getIdFromContentUri(context,file.getAbsolutePath())));
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newuri);
            Toast.makeText(context,"Ringtone set",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns, as a string, the _ID of the first external audio row whose DATA column equals
     * absolutePath exactly. It returns null for a null path, for no matching row, or for any
     * exception from the query. The cursor is closed on both the match and no-match paths.
     */
    public static String getIdFromContentUri(Context context, String absolutePath) {


        try {

            if (absolutePath != null) {
                String where = MediaStore.Audio.Media.DATA + " = ?";
                String[] projection = { MediaStore.Audio.Media._ID,};
                String[] selectionArgs = new String[] { absolutePath };
                Cursor mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs,
                        null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    String currentId = mCursor.getString(mCursor.getColumnIndex(projection[0]));
                    mCursor.close();
                    return currentId;
                }
                if (mCursor != null) mCursor.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void share(Context context, String path){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download  From PlayStore  http://play.google" +
                ".com/store/apps/details?id=" + context.getPackageName());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string
                .app_name));
        context.startActivity(Intent.createChooser(shareIntent, "Share Audio Clip"));
    }
    /**
     * Asks the user to rate the app. The positive button opens the app's store page.
     */
    public static void displayRatingDialogue(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate us");
        builder.setMessage("Enjoying the app? Please rate it.");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    public static String addIntoPlaylist(final Context context){

        return "" ;
    }
    /**
     * Confirms, then only shows a toast and opens and closes the adapter. No rows are removed.
     */
    public static void deleteAllPlaylistItem(Context context){

        final DBAdapter dbAdapter= new DBAdapter(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle( " Delete ");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dbAdapter.open();

                Toast.makeText(context,"Delete",Toast.LENGTH_SHORT).show();
                dbAdapter.close();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Copies each song the database lists for folderName into playlistName, skipping songs whose
     * path is already in that playlist, then reports with one toast. Columns are read by position:
     * 1 title, 3 artist, 4 album, 6 path, 7 album id. The inserted row copies columns 0 to 4 and 6
     * to 8, with playlistName in the place of column 5. An empty folder result shows no toast.
     */
    public static void addFolderPlaylist(Context context,String  folderName, String  playlistName){

        DBAdapter dbAdapter= new DBAdapter(context);
        dbAdapter.open();
ArrayList<SongData> songDatas =new ArrayList<>();
        Cursor albumList= dbAdapter.getFolderSongData(folderName);
        if (albumList.moveToFirst()) {
            boolean check = true;
            if (albumList.getCount()>0){
                do {
                    SongData songData = new SongData();
                    Log.e("albumlist",albumList.getString(0)+"  || "+albumList.getString(1)+
                            "  ||    "+albumList.getString(2)+"   ||   "+albumList.getString(3)+
                            "   "+ albumList.getString(4)+"  || "+albumList.getString(5)+
                            "  || "+
                            albumList.getString(6));
                    songData.setTitle(albumList.getString(1));
                    songData.setArtist(albumList.getString(3));
                    songData.setAlbum(albumList.getString(4));
                    // parseLong throws NumberFormatException for a non-numeric or null column 7,
                    // and nothing in this method catches it.
                    songData.setAlbumId(Long.parseLong(albumList.getString(7)));
                    songData.setPath(albumList.getString(6));

                    // Duplicates are checked by path within this playlist only; the same song can
                    // still be in other playlists.
                    Cursor  songdata=dbAdapter.getPlaylistSongDATA(songData.getPath(), playlistName);
                    if (songdata.getCount() > 0) {
                        songdata.close();
                    }
                    else {

                        dbAdapter.insertPlaylistSong(albumList.getString(0),
                                albumList.getString(1),
                                albumList.getString(2),
                                albumList.getString(3),
                                albumList.getString(4),
                                playlistName,
                                albumList.getString(6),
                                albumList.getString(7),
                                albumList.getString(8));
                        songdata.close();
                        check=false;

                    }

                    songDatas.add(songData);
                } while (albumList.moveToNext());

                // Stays true only when no song of the folder was added.
                if (check==true){

                    Toast.makeText(context,"already Inserted",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Example: a folder of 5 songs where 2 were already present inserts 3 and
                    // shows this toast; if all 5 were present, the "already Inserted" toast shows
                    // instead.
                    Toast.makeText(context, "" + folderName + " added" + " into " + playlistName,
                            Toast.LENGTH_LONG).show();
                }
            }}
        albumList.close();
        dbAdapter.close();


    }


}
