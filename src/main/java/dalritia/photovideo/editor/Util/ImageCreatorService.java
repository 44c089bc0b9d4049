/*
 * Builds the slideshow's frame sequence on a background thread. onStartCommand resets the shared
 * MyApplication state, bumps the run id and clears videoImages, then starts generate. generate
 * walks each consecutive pair of selected photos, loads both through loadPhoto, asks the theme for
 * 30 blended frames and records each file path in videoImages. The run id, madeFrom and
 * isImageComplete are static and shared by all runs. videoImages is guarded by its own lock, so a
 * superseded worker can never add a path after a newer run has cleared the list.
 */
package dalritia.photovideo.editor.Util;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.view.THEMES;

/**
 * Renders the transition frames between each pair of consecutive selected photos with the theme
 * named by the "selected_theme" extra: 30 frames per pair, written as JPEG files into the
 * theme's folder under the frames folder and appended in order to MyApplication.videoImages.
 * A new start replaces a run still in progress; stopping the service ends it.
 */
public class ImageCreatorService extends Service {
    /** Width and height of every frame; the export uses the frames as they are. */
    public static final int FRAME_SIZE = 480;
    static final int FRAMES_PER_TRANSITION = 30;

    /** True once the latest run has made all its frames. */
    public static volatile boolean isImageComplete;

    /** Id of the current run; a worker whose id is no longer current stops. */
    private static volatile int runId;

    /** For each pair's frames on disk (folder/pair), the two photos they were made from. */
    private static final Map<String, String> madeFrom = new ConcurrentHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApplication app = MyApplication.getInstance();
        // valueOf throws if the extra is missing or does not name a THEMES constant, so callers
        // must pass a constant's exact name.
        THEMES theme = THEMES.valueOf(intent.getStringExtra("selected_theme"));
        // After a reorder the pairs before the first moved photo are unchanged; their frames are
        // kept when they were made from the same two photos.
        int keptPairs = MyApplication.imagesReordered ? MyApplication.firstChangedIndex - 1 : 0;
        // Clearing the reorder flag and index means the next start keeps no frames unless another
        // reorder sets them again.
        MyApplication.imagesReordered = false;
        MyApplication.firstChangedIndex = Integer.MAX_VALUE;
        final int id;
        // The id is incremented and the list cleared under the same lock the worker uses to add.
        // Once this block ends, any older worker fails its id check before it can append.
        synchronized (app.videoImages) {
            id = ++runId;
            app.videoImages.clear();
        }
        isImageComplete = false;
        new Thread(() -> generate(app, theme, keptPairs, id), "ImageCreator").start();
        // START_NOT_STICKY, so the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Bumping the id makes the running worker return at its next check. Frames already listed
        // stay in videoImages.
        runId++;
        super.onDestroy();
    }

    /**
     * Runs on its own thread. The labelled outer loop repeats only when the selection changes
     * mid-run. id is compared to runId before every frame and before every add, so a newer start
     * or onDestroy stops this worker.
     */
    private void generate(MyApplication app, THEMES theme, int keptPairs, int id) {
        File dir = new File(FileUtils.FRAMES_FOLDER, theme.toString());
        boolean restart = true;
        run:
        while (restart) {
            restart = false;
            List<String> photos = new ArrayList<>();
            // Iterates over a copy, so changes to the selection list during the loop do not
            // disturb it.
            for (ImageData image : new ArrayList<>(app.getSelectedImages())) {
                photos.add(image.imagePath);
            }
            dir.mkdirs();

            // from carries the second photo of one pair over as the first photo of the next, so a
            // shared photo is decoded once. It starts null again on every restart.
            Bitmap from = null;
            // With n photos there are n-1 pairs. Zero or one photo gives no frames, and the run
            // completes at once.
            for (int pair = 0; pair < photos.size() - 1; pair++) {
                String pairKey = dir + "/" + pair;
                String sources = photos.get(pair) + "\n" + photos.get(pair + 1);
                // A pair keeps its old files only if it lies before keptPairs and madeFrom says
                // they came from the same two paths in the same order.
                boolean keep = pair < keptPairs && sources.equals(madeFrom.get(pairKey));
                // The record is removed before rendering, so a pair cut short by a stop, restart
                // or frame limit is never treated as complete by a later run. It is put back only
                // after all 30 steps.
                madeFrom.remove(pairKey);
                Bitmap to = null;
                for (int step = 0; step < FRAMES_PER_TRANSITION; step++) {
                    if (id != runId) {
                        return;
                    }
                    if (app.imagesModified) {
                        // The selection changed under this run: start over with the new one.
                        app.imagesModified = false;
                        keptPairs = 0;
                        synchronized (app.videoImages) {
                            app.videoImages.clear();
                        }
                        restart = true;
                        continue run;
                    }
                    // Reaching frameLimit ends the whole run, not just this pair, and the run
                    // still counts as complete.
                    if (app.videoImages.size() >= app.frameLimit) {
                        break run;
                    }
                    // Frame numbers run on across pairs: pair 2, step 5 is frame_65.jpg, so a full
                    // run with 4 photos writes frame_0 to frame_89.
                    File frameFile = new File(dir, "frame_" + (pair * FRAMES_PER_TRANSITION + step) + ".jpg");
                    // An existing file is reused only for a kept pair; otherwise it is
                    // overwritten. Photos are decoded lazily, so a fully kept pair decodes
                    // nothing.
                    if (!keep || !frameFile.exists()) {
                        if (from == null) {
                            from = loadPhoto(photos.get(pair));
                        }
                        if (to == null) {
                            to = loadPhoto(photos.get(pair + 1));
                        }
                        // progress is step/29, so step 0 gives 0 and step 29 gives 1. The last
                        // frame of one pair and the first of the next both show the shared photo
                        // alone.
                        Bitmap frame = theme.frame(from, to, step / (FRAMES_PER_TRANSITION - 1f));
                        try (FileOutputStream out = new FileOutputStream(frameFile)) {
                            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only the frame is recycled; from and to are reused for the remaining
                        // steps.
                        frame.recycle();
                    }
                    synchronized (app.videoImages) {
                        // Rechecked under the lock, since a new start could have cleared the list
                        // between the first check and here.
                        if (id != runId) {
                            return;
                        }
                        app.videoImages.add(frameFile.getAbsolutePath());
                    }
                }
                madeFrom.put(pairKey, sources);
                // to becomes the next pair's from. If this pair was kept and never loaded to, the
                // next pair loads its own.
                from = to;
            }
        }
        if (id == runId) {
            isImageComplete = true;
        }
    }

    /** The photo scaled to fit a black square of FRAME_SIZE, centred. */
    static Bitmap loadPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Picks the largest power-of-two inSampleSize that keeps the longer side at least
        // FRAME_SIZE. A 4000 px side goes 2, 4, then 8 (500 px), and stops there because 4000/16 =
        // 250 is below 480.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= FRAME_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(path, options);

        Bitmap slide = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(slide);
        canvas.drawColor(Color.BLACK);
        // If the second decode fails, the slide is plain black.
        if (photo != null) {
            // Fits inside the square keeping the aspect ratio: a 500x375 decode becomes 480x360,
            // placed from y 60 to y 420.
            float scale = Math.min((float) FRAME_SIZE / photo.getWidth(), (float) FRAME_SIZE / photo.getHeight());
            float w = photo.getWidth() * scale, h = photo.getHeight() * scale;
            RectF dst = new RectF((FRAME_SIZE - w) / 2f, (FRAME_SIZE - h) / 2f, (FRAME_SIZE + w) / 2f, (FRAME_SIZE + h) / 2f);
            canvas.drawBitmap(photo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            photo.recycle();
        }
        return slide;
    }
}
