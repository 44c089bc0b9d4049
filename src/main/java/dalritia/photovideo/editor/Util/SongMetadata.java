/*
 * Looks up one audio file in the external media store by its exact DATA path and fills title and
 * artist from the first matching row, falling back to the file name when no usable title comes
 * back.
 */
package dalritia.photovideo.editor.Util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title and artist of a song file, as the media store lists it. A file it does not list gets
 * its file name, without the extension, as title.
 */
public class SongMetadata {
    public String title;
    public String artist;

    public SongMetadata(Activity activity, String path) {
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
                artist = cursor.getString(1);
            }
            cursor.close();
        }
        // artist stays null when no row matches. dot > 0 keeps a name that starts with a dot
        // whole; "a.b.mp3" becomes "a.b".
        if (title == null || title.length() == 0) {
            title = new File(path).getName();
            int dot = title.lastIndexOf('.');
            if (dot > 0) {
                title = title.substring(0, dot);
            }
        }
    }
}
