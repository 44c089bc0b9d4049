/*
 * Reads the trim screen's subset-playback flag from the given SharedPreferences, falling back to
 * false when the key has never been written.
 */
package JalvoMex;

import android.content.SharedPreferences;

/**
 * The trim screen's stored playback setting.
 */
public class SettingsLoader {
    /** Key of the stored choice to play a marked range from its own bytes of the file. */
    public static final String KEY_SUBSET_PLAYBACK = "subset_playback";

    /** Whether subset playback is on; off (play the whole file and seek) when never stored. */
    public static boolean loadSettings(SharedPreferences preferences) {
        return preferences.getBoolean(KEY_SUBSET_PLAYBACK, false);
    }
}
