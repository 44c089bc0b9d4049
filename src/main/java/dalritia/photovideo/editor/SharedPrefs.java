/*
 * Shared access to the shared_file preferences, keyed by the SharedInt and SharedString enums,
 * each supplying its own default.
 */
package dalritia.photovideo.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private static final String PREF_FILE_NAME = "shared_file";
    private static SharedPreferences preferences;

    private SharedPrefs(){}

    /**
     * Must run before any getter or setter, or they fail on a null field; later calls keep the
     * first file.
     */
    public static void initPreferences(Context context){
        if(preferences == null){
            preferences = context.getSharedPreferences(PREF_FILE_NAME,Context.MODE_PRIVATE);
        }
    }

    public static int getSharedInt(SharedInt mPrefKey){
        // The enum constant's name is the key, so a SharedInt and a SharedString with the same
        // name would collide.
        return preferences.getInt(mPrefKey.getName(),mPrefKey.getDefaultValue());
    }

    public static String getSharedString(SharedString mPrefKey){
        return preferences.getString(mPrefKey.getName(),mPrefKey.getDefaultValue());
    }

    public static void setSharedInt(SharedInt mPrefKey, int setValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(mPrefKey.getName(), setValue);
        editor.apply();
    }

    public static void setSharedString(SharedString mPrefKey, String setValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mPrefKey.getName(), setValue);
        editor.apply();
    }

}
