/*
 * Stand-in for the device's media database (the MediaStore provider, authority "media"), for
 * running the app on the Robolectric host. Not part of the app: a device has its own provider and
 * media scanner. scan(folder) indexes audio files the way a device's scanner would, reading the
 * values from the files themselves (ID3v1 tag, WAV header, size, name).
 *
 * Answers, for any volume name in the uri (external, external_primary, internal, ...):
 *   <volume>/audio/media[/id]   query, insert, update, delete, openFile (read-only)
 *   <volume>/audio/albums[/id]  query: _id, album, artist, album_art (null), numsongs
 *   <volume>/audio/artists[/id] query: _id, artist, number_of_albums, number_of_tracks
 *   <volume>/audio/albumart/id  openFile: no art is stored, so FileNotFoundException
 * Rows scanned from a folder belong to the external volumes; rows inserted through
 * content://media/internal/... stay on the internal volume and are not seen through "external",
 * as on a device. Deleting a row leaves the file in place.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    /** The columns of audio/media, in the order a null projection gives them. */
    static final String MEDIA_COLUMNS = "_id, _data, title, artist, album, album_id, artist_id,"
            + " duration, _size, display_name, mime_type, is_ringtone";

    private static final String[][] MIME_TYPES = {
            {"wav", "audio/x-wav"}, {"mp3", "audio/mpeg"}, {"ogg", "audio/ogg"},
            {"m4a", "audio/mp4"}, {"flac", "audio/flac"}, {"aac", "audio/aac"}};

    private static final String INTERNAL = "internal";
    private static final String SCANNED_VOLUME = "external_primary";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
        db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT NOT NULL,"
                + " _data TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " artist_id INTEGER, duration INTEGER DEFAULT 0, _size INTEGER DEFAULT 0,"
                + " display_name TEXT, mime_type TEXT, is_ringtone INTEGER DEFAULT 0)");
        // One set of views per volume group: what content://media/<volume>/audio/... shows.
        for (String group : new String[]{"external", INTERNAL}) {
            String where = group.equals(INTERNAL) ? "volume = 'internal'" : "volume <> 'internal'";
            db.execSQL("CREATE VIEW media_" + group + " AS SELECT " + MEDIA_COLUMNS
                    + " FROM audio WHERE " + where);
            db.execSQL("CREATE VIEW albums_" + group + " AS SELECT album_id AS _id, album,"
                    + " CASE WHEN COUNT(DISTINCT artist) = 1 THEN MIN(artist) ELSE 'Various Artists' END AS artist,"
                    + " NULL AS album_art, COUNT(*) AS numsongs"
                    + " FROM audio WHERE " + where + " GROUP BY album_id");
            db.execSQL("CREATE VIEW artists_" + group + " AS SELECT artist_id AS _id, artist,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE " + where + " GROUP BY artist_id");
        }
        return true;
    }

    /**
     * Indexes the audio files under folder (recursively) as a media scanner would; a file already
     * indexed is read again. Returns how many files were indexed.
     */
    public int scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int count = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                count += scan(f);
            } else if (f.isFile() && mimeType(f) != null) {
                ContentValues values = readFile(f);
                String path = f.getAbsolutePath();
                if (db.update("audio", values, "_data = ?", new String[]{path}) == 0) {
                    values.put("volume", SCANNED_VOLUME);
                    db.insert("audio", null, values);
                }
                count++;
            }
        }
        getContext().getContentResolver().notifyChange(Uri.parse("content://media/external"), null);
        return count;
    }

    // ---- ContentProvider ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target t = target(uri);
        String view;
        if (t.kind.equals("media") || t.kind.equals("albums") || t.kind.equals("artists")) {
            view = t.kind + "_" + t.group;
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        String where = selection;
        String[] args = selectionArgs;
        if (t.id != null) {
            where = and("_id = ?", selection);
            args = prepend(t.id, selectionArgs);
        }
        Cursor c = db.query(view, projection, where, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** The mime type of one audio row (RingtoneManager checks it); nothing else asks. */
    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        if (!t.kind.equals("media") || t.id == null) {
            return null;
        }
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Inserts a row on the uri's volume. When _data names a file, the values a scanner would read
     * from it fill in whatever the caller left out.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        if (!t.kind.equals("media") || t.id != null) {
            throw new UnsupportedOperationException("Invalid URI for insert: " + uri);
        }
        ContentValues row = new ContentValues();
        String path = values == null ? null : values.getAsString("_data");
        if (path != null && new File(path).isFile()) {
            row.putAll(readFile(new File(path)));
        }
        if (values != null) {
            row.putAll(values);
            linkNames(values, row);
        }
        row.remove("_id");
        row.put("volume", t.volume);
        long id = db.insertOrThrow("audio", null, row);
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (!t.kind.equals("media")) {
            throw new UnsupportedOperationException("Invalid URI for update: " + uri);
        }
        if (values == null || values.size() == 0) {
            return 0;
        }
        ContentValues row = new ContentValues(values);
        row.remove("_id");
        row.remove("volume");
        linkNames(values, row);
        int n = db.update("audio", row, rowsWhere(t, selection), rowsArgs(t, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (!t.kind.equals("media")) {
            throw new UnsupportedOperationException("Invalid URI for delete: " + uri);
        }
        int n = db.delete("audio", rowsWhere(t, selection), rowsArgs(t, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        if (t.kind.equals("albumart")) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        if (!t.kind.equals("media") || t.id == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        if (mode.contains("w") || mode.contains("a")) {
            throw new FileNotFoundException("Only read access is given to " + uri + " (mode " + mode + ")");
        }
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path;
        try {
            path = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // ---- uris ----

    /** content://media/<volume>/audio/<kind>[/<id>] */
    private static final class Target {
        String volume;
        String group;
        String kind;
        String id;
    }

    private static Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || seg.size() > 4 || !seg.get(1).equals("audio")) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Target t = new Target();
        t.volume = seg.get(0);
        t.group = t.volume.equals(INTERNAL) ? INTERNAL : "external";
        t.kind = seg.get(2);
        if (seg.size() == 4) {
            t.id = seg.get(3);
            if (!TextUtils.isDigitsOnly(t.id) || t.id.isEmpty()) {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return t;
    }

    /** The audio table's rows that the uri (its volume and id) and the selection name. */
    private static String rowsWhere(Target t, String selection) {
        String where = t.group.equals(INTERNAL) ? "volume = 'internal'" : "volume <> 'internal'";
        if (t.id != null) {
            where = where + " AND _id = ?";
        }
        return and(where, selection);
    }

    private static String[] rowsArgs(Target t, String[] selectionArgs) {
        return t.id == null ? selectionArgs : prepend(t.id, selectionArgs);
    }

    private static String and(String a, String b) {
        return TextUtils.isEmpty(b) ? a : a + " AND (" + b + ")";
    }

    private static String[] prepend(String first, String[] rest) {
        String[] all = new String[1 + (rest == null ? 0 : rest.length)];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, rest.length);
        }
        return all;
    }

    // ---- reading files ----

    /** The values a media scanner reads from the file (all columns but _id and volume). */
    private ContentValues readFile(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = "<unknown>";
        File parent = f.getAbsoluteFile().getParentFile();
        String album = parent == null ? "" : parent.getName();
        long duration = 0;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            String[] tag = readId3v1(in);
            if (tag != null) {
                if (!tag[0].isEmpty()) title = tag[0];
                if (!tag[1].isEmpty()) artist = tag[1];
                if (!tag[2].isEmpty()) album = tag[2];
            }
            duration = wavDurationMs(in);
        } catch (IOException e) {
            // Unreadable file: keep the values from its name.
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("album_id", idOf("album_ids", "album", album));
        v.put("artist_id", idOf("artist_ids", "artist", artist));
        v.put("duration", duration);
        v.put("_size", f.length());
        v.put("display_name", name);
        v.put("mime_type", mimeType(f));
        return v;
    }

    /** A caller's new album or artist name gets that name's id, as the scanner gives it. */
    private void linkNames(ContentValues given, ContentValues row) {
        if (given.containsKey("album") && !given.containsKey("album_id")) {
            row.put("album_id", idOf("album_ids", "album", given.getAsString("album")));
        }
        if (given.containsKey("artist") && !given.containsKey("artist_id")) {
            row.put("artist_id", idOf("artist_ids", "artist", given.getAsString("artist")));
        }
    }

    /** The same id for the same name, in one of the two name tables. */
    private long idOf(String table, String column, String name) {
        if (name == null) {
            return 0;
        }
        ContentValues v = new ContentValues();
        v.put(column, name);
        db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor c = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{name},
                null, null, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    static String mimeType(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String[] m : MIME_TYPES) {
            if (name.endsWith("." + m[0])) {
                return m[1];
            }
        }
        return null;
    }

    /** title, artist, album of an ID3v1 tag in the file's last 128 bytes, or null. */
    private static String[] readId3v1(RandomAccessFile in) throws IOException {
        if (in.length() < 128) {
            return null;
        }
        byte[] tag = new byte[128];
        in.seek(in.length() - 128);
        in.readFully(tag);
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
            return null;
        }
        return new String[]{field(tag, 3), field(tag, 33), field(tag, 63)};
    }

    private static String field(byte[] tag, int offset) {
        int end = offset;
        while (end < offset + 30 && tag[end] != 0) {
            end++;
        }
        return new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
    }

    /** Duration from a RIFF/WAVE file's fmt byte rate and data size, 0 when not such a file. */
    private static long wavDurationMs(RandomAccessFile in) throws IOException {
        long length = in.length();
        if (length < 12) {
            return 0;
        }
        byte[] head = new byte[12];
        in.seek(0);
        in.readFully(head);
        if (!ascii(head, 0).equals("RIFF") || !ascii(head, 8).equals("WAVE")) {
            return 0;
        }
        long end = Math.min(length, 8 + u32(head, 4));
        long byteRate = 0;
        long dataSize = -1;
        long pos = 12;
        byte[] chunk = new byte[8];
        while (pos + 8 <= end) {
            in.seek(pos);
            in.readFully(chunk);
            String id = ascii(chunk, 0);
            long size = u32(chunk, 4);
            if (id.equals("fmt ") && size >= 12) {
                byte[] fmt = new byte[12];
                in.readFully(fmt);
                byteRate = u32(fmt, 8);
            } else if (id.equals("data")) {
                dataSize = Math.min(size, end - pos - 8);
            }
            pos += 8 + size + (size & 1);
        }
        if (byteRate <= 0 || dataSize < 0) {
            return 0;
        }
        return dataSize * 1000 / byteRate;
    }

    private static String ascii(byte[] b, int offset) {
        return new String(b, offset, 4, StandardCharsets.US_ASCII);
    }

    private static long u32(byte[] b, int offset) {
        return (b[offset] & 0xFFL) | (b[offset + 1] & 0xFFL) << 8
                | (b[offset + 2] & 0xFFL) << 16 | (b[offset + 3] & 0xFFL) << 24;
    }
}
