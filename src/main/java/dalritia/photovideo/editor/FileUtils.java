/*
 * Defines the app's folder layout under external storage and offers recursive deletion, used to
 * clear one theme's frames or all of them, plus a formatter that turns milliseconds into a clock
 * label.
 */
package dalritia.photovideo.editor;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders, and the file and time helpers that its screens share.
 */
public class FileUtils {
    /** The app's root folder. */
    public static final File APP_FOLDER = new File(Environment.getExternalStorageDirectory(), "BirthdayJalvoMex");
    /** The app's music folder: trimmed songs and theme music. */
    public static final File MUSIC_FOLDER = new File(APP_FOLDER, "Music");
    /** Generated preview frames, one folder per theme. */
    public static final File FRAMES_FOLDER = new File(APP_FOLDER, ".frames");
    /** Exported videos. */
    public static final File VIDEOS_FOLDER = new File(APP_FOLDER, "Videos");

    /** Deletes every generated frame. */
    public static void deleteAllFrames() {
        // listFiles gives null when the frames folder is missing, so nothing is deleted then; the
        // frames folder itself is always kept.
        File[] themes = FRAMES_FOLDER.listFiles();
        if (themes != null) {
            for (File theme : themes) {
                deleteRecursively(theme);
            }
        }
    }

    /** Formats milliseconds as a time label, m:ss (h:mm:ss from an hour on). */
    public static String formatTime(long ms) {
        // Integer division drops the remainder: 59,999 ms gives 59 s, "0:59"; 3,725,000 ms gives
        // 3725 s, "1:02:05".
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteRecursively(File file) {
        // Children go first because a folder can only be deleted once it is empty; a plain file
        // has null children, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Deletes the generated frames of one theme. */
    public static void deleteThemeFrames(String themeName) {
        deleteRecursively(new File(FRAMES_FOLDER, themeName));
    }
}
