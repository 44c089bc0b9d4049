/*
 * Holds the state that the screens and services pass between them, partly in statics and partly in
 * the single Application instance that onCreate records. At start it restores the saved theme from
 * private preferences and deletes the leftover sticker temp folder. The frame list and the
 * volatile flags are shared with the frame and export services; the selection, music and listener
 * are plain fields.
 */
package dalritia.photovideo.editor.Helper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import JalvoMex.MediaProgressListener;
import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.view.THEMES;

/**
 * The app's one shared state: the selected photos, the generated frames, the chosen music and
 * theme, and the flags that the screens and services hand to each other.
 */
public class MyApplication extends Application {
    private static final String PREFS = "theme_prefs";
    private static final String KEY_THEME = "current_theme";

    /**
     * Null until onCreate runs.
     */
    private static MyApplication instance;

    /**
     * Holds the first theme until onCreate replaces it with the saved one.
     */
    public static THEMES selectedTheme = THEMES.values()[0];
    public static int firstChangedIndex;
    public static boolean imagesReordered;
    public static volatile String debugState = "";

    /** Paths of the generated frames, in order; the preview reads it while the service appends. */
    public final List<String> videoImages = new CopyOnWriteArrayList<>();
    public volatile boolean imagesModified;
    public volatile boolean videoCreationCancelled;
    public boolean isFromPreview;
    public boolean musicReady;
    public volatile int frameLimit = Integer.MAX_VALUE;
    public boolean frameEnabled;

    /**
     * getSelectedImages returns this list itself, so changes made through it are seen by every
     * screen.
     */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    /**
     * Two seconds per photo by default; CreateVideoService divides its frames per transition by
     * this to get the frame rate.
     */
    private float secondsPerImage = 2.0f;
    private AudioItem audioItem;
    /**
     * Null when no screen listens; CreateVideoService then skips its progress and completion
     * calls.
     */
    private MediaProgressListener progressListener;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The saved name must match a THEMES constant, since valueOf throws for any other.
        selectedTheme = THEMES.valueOf(getCurrentTheme(this));
        // Photos edited with stickers or text in an earlier run belong to no selection now.
        FileUtils.deleteRecursively(new File(FileUtils.APP_FOLDER, ".StickerTemp"));
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void addImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    public void removeSelectedImage(int index) {
        // Removing by index shifts every later photo down one place.
        selectedImages.remove(index);
    }

    public void setSelectedImage(int index, ImageData imageData) {
        selectedImages.set(index, imageData);
    }

    public float getSecondsPerImage() {
        return secondsPerImage;
    }

    public void setSecondsPerImage(float secondsPerImage) {
        this.secondsPerImage = secondsPerImage;
    }

    public AudioItem getAudioItem() {
        return audioItem;
    }

    public void setAudioItem(AudioItem audioItem) {
        this.audioItem = audioItem;
    }

    public String getCurrentTheme(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_THEME, THEMES.values()[0].toString());
    }

    public void setCurrentTheme(Context context, String theme) {
        // apply saves in the background; selectedTheme is not changed here and is read from the
        // preferences only in onCreate.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_THEME, theme).apply();
    }

    public MediaProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(MediaProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
