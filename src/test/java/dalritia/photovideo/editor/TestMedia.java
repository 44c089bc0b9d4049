/*
 * Sets up the device side that the app's media code talks to in tests. This is one shared external
 * storage folder, a ContentProvider under the MediaStore authority that keeps rows in in-memory
 * SQLite tables, and a MediaPlayer info provider that measures real files. Photos are drawn with
 * Bitmap and songs made by the host's ffmpeg, then registered through the app's ContentResolver so
 * the rows land in that provider. External tools run through run(), which turns any failure into
 * an AssertionError, and await() drives the main looper while background work finishes. install()
 * must come first in every test.
 */
package dalritia.photovideo.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's side for tests: a MediaStore stand-in (authority "media", backed by SQLite, so the
 * app's own projections, selections and sort orders run as written), photos and songs made here,
 * media info for MediaPlayer, and ffprobe.
 *
 * <pre>
 *   TestMedia.install();                                  // in @Before
 *   File p = TestMedia.addPhoto("a", Color.RED);          // JPEG in DCIM + a MediaStore.Images row
 *   File s = TestMedia.addSong("tune", 4);                // 4 s mp3 (ffmpeg) + a MediaStore.Audio row
 *   double secs = TestMedia.duration(file);               // ffprobe
 * </pre>
 */
public final class TestMedia {
    /**
     * Every table gets exactly these columns plus _id; insert drops any other key, so a column the
     * app queries must be listed here.
     */
    private static final List<String> COLUMNS = Arrays.asList("_data", "_display_name", "title", "artist", "album",
            "album_id", "bucket_id", "bucket_display_name", "date_added", "date_modified", "date_taken", "duration",
            "is_music", "mime_type", "orientation", "size", "width", "height");

    /**
     * Static, so it is kept across tests in the same JVM and taken only once from
     * FileUtils.APP_FOLDER's parent.
     */
    private static Path storage;

    private TestMedia() {
    }

    /**
     * Gives the device one external storage folder for the whole run, emptied here, since the app
     * keeps its folders in statics: the one FileUtils.APP_FOLDER took when the app first started,
     * before any test code; registers the MediaStore stand-in and lets MediaPlayer open any real
     * file (its ffprobe duration).
     */
    public static void install() {
        if (storage == null) {
            storage = FileUtils.APP_FOLDER.getParentFile().toPath();
        }
        // Deletes each child, so files from an earlier test cannot be found by the next.
        for (File child : storage.toFile().listFiles()) {
            FileUtils.deleteRecursively(child);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Registers the provider class under the authority, so the MediaStore URIs the app
        // resolves reach a new, empty MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String path = pathOf(dataSource);
            // Takes the text from the first '/' on, dropping a scheme such as file:; a path with
            // no '/', including "null", gets no file and a 1000 ms duration.
            int at = path.indexOf('/');
            File file = at < 0 ? null : new File(path.substring(at));
            int ms = file != null && file.isFile() ? (int) Math.round(duration(file) * 1000) : 1000;
            // At least 1 ms, for example when ffprobe reads a file as under half a millisecond;
            // the second argument is a preparation delay of 0.
            return new ShadowMediaPlayer.MediaInfo(Math.max(ms, 1), 0);
        });
    }

    private static String pathOf(DataSource dataSource) {
        try {
            // Reads the private dataSource field of Robolectric's DataSource by reflection;
            // String.valueOf turns a null value into "null", and a missing field surfaces as an
            // AssertionError.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(dataSource));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG of one solid colour (320x240) in the device's DCIM folder. */
    public static File photo(String name, int color) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        // Fixed at 320x240, matching the width and height addPhoto records; a photo of the same
        // name is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** A photo, registered in MediaStore.Images. */
    public static File addPhoto(String name, int color) {
        File file = photo(name, color);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", name);
        values.put("bucket_id", 1);
        values.put("bucket_display_name", "DCIM");
        values.put("mime_type", "image/jpeg");
        // Dates are in seconds since the epoch, both taken from the current time.
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", System.currentTimeMillis() / 1000);
        values.put("size", file.length());
        values.put("width", 320);
        values.put("height", 240);
        values.put("orientation", 0);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** A sine-tone mp3 of the given length, made with the machine's ffmpeg, in the device's Music folder. */
    public static File song(String name, int seconds) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File file = new File(dir, name + ".mp3");
        // -y overwrites an existing file; the lavfi sine source makes a 440 Hz mono tone at 44.1
        // kHz and 64 kbit/s lasting the given seconds.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ac", "1", "-ar", "44100", "-b:a", "64k", file.getAbsolutePath());
        return file;
    }

    /** A song, registered in MediaStore.Audio. */
    public static File addSong(String name, int seconds) {
        File file = song(name, seconds);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", name);
        values.put("artist", "Test");
        // Records the duration ffprobe measures, in whole milliseconds, not the requested seconds;
        // for example a 4.05 s reading is stored as 4050.
        values.put("duration", Math.round(duration(file) * 1000));
        values.put("is_music", 1);
        values.put("mime_type", "audio/mpeg");
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("size", file.length());
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static void insert(Uri uri, ContentValues values) {
        // Goes through the app's content resolver so the row reaches the provider that install
        // registered.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** Runs the main looper until the condition holds (background work: frames, Glide, music, ffmpeg), for at most a minute. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time: the loop fails once 60 s pass with the condition still
        // false.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs ready main-looper tasks, then sleeps 10 ms so background threads can
            // post more; the condition is checked first, so one already true returns at once.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The file's duration in seconds, as ffprobe reads it. */
    public static double duration(File file) {
        // csv=p=0 prints the bare number, for example "4.048000"; trim drops the trailing newline
        // before parsing.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    /** ffprobe's codec types of the file's streams, e.g. "video\naudio". */
    public static String streams(File file) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getAbsolutePath()).trim();
    }

    private static String run(String... command) {
        try {
            // Merges stderr into stdout, so a failure message carries the tool's own error text.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Reads all output before waitFor, so a process with a lot of output cannot block on a
            // full pipe while this thread waits.
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + ": " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** MediaStore stand-in: one SQLite table per kind (images, audio, video, files). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; each provider instance starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "audio", "video", "files"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ", COLUMNS) + ")");
            }
            return true;
        }

        private static String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String kind = segments.size() > 1 ? segments.get(1) : "files";
            return Arrays.asList("images", "audio", "video").contains(kind) ? kind : "files";
        }

        private static String withId(Uri uri, String selection) {
            // Only a numeric last segment counts as a row id: .../images/media/7 with selection
            // "title = ?" becomes "(title = ?) AND _id = 7", and the parentheses keep an OR in the
            // selection from escaping the id test.
            String last = uri.getLastPathSegment();
            if (last == null || !last.matches("\\d+")) {
                return selection;
            }
            String byId = "_id = " + Long.parseLong(last);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No group or having clause; projection, args and sort order pass straight to SQLite.
            return db.query(table(uri), projection, withId(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues known = new ContentValues();
            for (String key : values.keySet()) {
                if (COLUMNS.contains(key)) {
                    // Every kept value is stored in its string form.
                    known.put(key, values.getAsString(key));
                }
            }
            // "_data" as the null-column hack lets an empty row insert; the returned URI carries
            // the new row id, or -1 if SQLite's insert failed.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), "_data", known));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), withId(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, withId(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Resolves the row through query, so a URI ending in an id opens that row's file; with
            // no matching row it throws FileNotFoundException, and the cursor is closed either
            // way.
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                // Opens the file named by the _data column, with the mode string such as "r"
                // converted by parseMode.
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }
    }
}
