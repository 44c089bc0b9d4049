/*
 * Static helpers that read and write single boolean and int values in the private Newyear
 * preferences file; each call fetches the file from the given Context.
 */
package dalritia.photovideo.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class NewyearPrefs {

    private static final String PREFS_NAME = "Newyear";

    public static void saveBoolean(Context context, String mPrefKey, boolean mPrefValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(mPrefKey, mPrefValue);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // load right after a save already sees it.
        editor.apply();
    }

    public static boolean loadBoolean(Context context, String mPrefKey) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so it can't be told apart from a stored false.
        return mPrefs.getBoolean(mPrefKey, false);
    }

    public static int loadInt(Context context, String mPrefKey) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, which callers treat like a stored 0.
        return mPrefs.getInt(mPrefKey, 0);
    }

    public static void saveInt(Context context, String mPrefKey, int mPrefValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(mPrefKey, mPrefValue);
        editor.apply();
    }

}
