/*
 * Plain data holder with a getter and setter per field, shared by the song, album, artist, folder
 * and playlist lists, which use different fields. equals and hashCode both use only the path, so
 * list lookups, hash sets and hash maps treat entries with the same path as one entry.
 */
package com.weltalin.app2019.musicplayer.model;

/**
 * One song, album, artist, folder or playlist entry, stored as JSON by Gson. Two entries are equal
 * when their paths are equal, so a probe carrying only the path finds the song in a list.
 */
public class SongData {
    private String title;
    private String artist;
    private String album;
    /**
     * The only field that equality uses; entries without a path, such as folder summaries, are all
     * equal to each other.
     */
    private String path;
    /** Holds the MediaStore _ID of the song. */
    private String composer;
    private String size;
    /**
     * The art location that AlbumAdapter loads for album rows.
     */
    private String albumArt;
    /**
     * A count kept as text, such as "12", which the row adapters print with " Songs".
     */
    private String numofSong;
    private long duration;
    /**
     * AllSongAdapter builds each song's art URI from this id.
     */
    private long albumId;
    private int selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getNumofSong() {
        return numofSong;
    }

    public void setNumofSong(String numofSong) {
        this.numofSong = numofSong;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SongData)) return false;
        String other = ((SongData) o).path;
        // Title, artist and every other field are ignored: two entries with path "/m/x.mp3" and
        // different titles are equal.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes, and a null path gives 0.
        return path == null ? 0 : path.hashCode();
    }
}
