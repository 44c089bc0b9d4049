/*
 * Creates a CursorWindow with the constructor available at each SDK level. windowSizeBytes takes
 * effect only from API 28, and below API 15 the name is dropped as well.
 */
package JalvoMex;

import android.database.CursorWindow;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CursorWindowHelper {
    private CursorWindowHelper() {
    }

    @NonNull
    public static CursorWindow create(@Nullable String name, long windowSizeBytes) {
        if (Build.VERSION.SDK_INT >= 28) {
            return new CursorWindow(name, windowSizeBytes);
        }
        if (Build.VERSION.SDK_INT >= 15) {
            return new CursorWindow(name);
        }
        return new CursorWindow(false);
    }
}
