package com.github.hiteshsondhi88.libffmpeg;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders, and the file and time helpers that its screens share.
 */
public class l {
    /** The app's root folder. */
    public static final File b = new File(Environment.getExternalStorageDirectory(), "BirthdayJalvoMex");
    /** The app's music folder: trimmed songs and theme music. */
    public static final File f = new File(b, "Music");
    /** Generated preview frames, one folder per theme. */
    public static final File d = new File(b, ".frames");
    /** Exported videos. */
    public static final File e = new File(b, "Videos");

    /** Deletes every generated frame. */
    public static void a() {
        File[] themes = d.listFiles();
        if (themes != null) {
            for (File theme : themes) {
                b(theme);
            }
        }
    }

    /** Formats milliseconds as a time label, m:ss (h:mm:ss from an hour on). */
    public static String a(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void b(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                b(child);
            }
        }
        file.delete();
    }

    /** Deletes the generated frames of one theme. */
    public static void c(String themeName) {
        b(new File(d, themeName));
    }
}
