package com.weltalin.app2019.musicplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Writes small silent WAV files (8 kHz, mono, 8-bit PCM) for tests, optionally ID3v1-tagged. */
final class Wav {

    private static final int RATE = 8000;

    private Wav() {
    }

    /** A WAV of millis length in dir; an ID3v1 tag with title, artist, album when title != null. */
    static File write(File dir, String name, String title, String artist, String album, int millis)
            throws IOException {
        int dataSize = (int) ((long) RATE * millis / 1000);
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put(ascii("RIFF")).putInt(36 + dataSize).put(ascii("WAVE"));
        head.put(ascii("fmt ")).putInt(16)
                .putShort((short) 1)      // PCM
                .putShort((short) 1)      // mono
                .putInt(RATE)             // sample rate
                .putInt(RATE)             // byte rate = rate * channels * bytes per sample
                .putShort((short) 1)      // block align
                .putShort((short) 8);     // bits per sample
        head.put(ascii("data")).putInt(dataSize);

        byte[] silence = new byte[dataSize + (dataSize & 1)]; // chunks are padded to even sizes
        Arrays.fill(silence, (byte) 0x80);                    // 8-bit PCM is unsigned: 0x80 is silence
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(silence);
            if (title != null) {
                byte[] tag = new byte[128];
                System.arraycopy(ascii("TAG"), 0, tag, 0, 3);
                put(tag, 3, title);
                put(tag, 33, artist);
                put(tag, 63, album);
                tag[127] = (byte) 255; // genre: none
                out.write(tag);
            }
        }
        return file;
    }

    private static void put(byte[] tag, int offset, String value) {
        if (value != null) {
            byte[] b = value.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(b, 0, tag, offset, Math.min(30, b.length));
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
