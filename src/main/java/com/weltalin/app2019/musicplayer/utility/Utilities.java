package com.weltalin.app2019.musicplayer.utility;

/**
 * Time and progress conversions for the player's seek bars.
 */
public class Utilities {

    /** 65,000 ms gives "1:05"; 3,725,000 ms gives "1:02:05". */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (60 * 60 * 1000);
        long minutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (milliseconds % (60 * 1000)) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /** Percent (0 to 100) of the song played; 0 while the total is unknown. */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** The position in ms that a seek bar at progress percent of totalDuration ms stands for. */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
