/*
 * onStartCommand clears the cancel flag and the last result, shows a progress notification and
 * starts a 100 ms poll on the main looper. Once the frames are ready, encode snapshots the frame
 * list, writes an ffconcat list with one duration per frame and runs ffmpeg with
 * ExportResponseHandler. That handler turns ffmpeg's time output into percentages, renames the
 * hidden part file on success and stops the service when ffmpeg ends. Every callback first asks
 * isCancelled, so a cancel set in MyApplication is acted on at the next poll or progress line.
 */
package dalritia.photovideo.editor.Util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import JalvoMex.MediaProgressListener;
import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.R;

/**
 * Encodes the generated frames (MyApplication.videoImages, 30 per transition, so each photo lasts
 * getSecondsPerImage()), the frame overlay when frameEnabled, and the chosen music into an mp4 in
 * the videos folder. It waits until ImageCreatorService has made every frame, reports progress and the finished
 * path to the app's MediaProgressListener, and on videoCreationCancelled or onDestroy kills ffmpeg
 * and deletes the unfinished file.
 */
public class CreateVideoService extends Service {
    /** Id of the export's progress notification. */
    public static final int NOTIFICATION_ID = 501;
    private static final String CHANNEL_ID = "export";
    /** The video the latest export finished, null until then; the preview opens it when it comes back. */
    public static volatile String createdVideo;
    /**
     * Picks the elapsed output time from an ffmpeg status line: "time=00:01:05.50" gives 0, 1 and
     * 5.50, so 65.5 s.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyApplication app;
    /**
     * stopped is set once, by a cancel or by onDestroy, and makes every later callback do nothing;
     * finished marks a renamed, completed video so onDestroy leaves it alone.
     */
    private boolean stopped;
    private boolean finished;
    private File partFile;
    private File videoFile;
    private float totalSeconds;
    /**
     * Starts at -1 so the first report, even 0, always gets through.
     */
    private int lastPercent = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = MyApplication.getInstance();
        // Cleared so that a cancel left over from an earlier export does not stop this one.
        app.videoCreationCancelled = false;
        createdVideo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.export_channel), NotificationManager.IMPORTANCE_LOW));
        }
        showNotification(0, false);
        handler.post(waitForFrames);
        return START_NOT_STICKY;
    }

    /** Polls until the frames are complete, then starts ffmpeg. */
    private final Runnable waitForFrames = new Runnable() {
        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            // Checked again every 100 ms until ImageCreatorService reports that every frame is
            // done.
            if (!ImageCreatorService.isImageComplete) {
                handler.postDelayed(this, 100L);
                return;
            }
            try {
                encode();
            } catch (IOException | FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
                // Stopping the service runs onDestroy, which clears the notification and any part
                // file.
                stopSelf();
            }
        }
    };

    private void encode() throws IOException, FFmpegCommandAlreadyRunningException {
        // Copied so that the list and the count behind totalSeconds cannot drift apart.
        List<String> frames = new ArrayList<>(app.videoImages);
        // For example, 30 frames per transition at 2 s a photo gives 15 fps, so each frame lasts
        // 1/15 s and 300 frames give a totalSeconds of 20.
        float fps = ImageCreatorService.FRAMES_PER_TRANSITION / app.getSecondsPerImage();
        totalSeconds = frames.size() / fps;

        // The concat list gives each frame 1/fps seconds.
        File list = new File(getCacheDir(), "frames.txt");
        try (Writer writer = new FileWriter(list)) {
            writer.write("ffconcat version 1.0\n");
            for (String frame : frames) {
                // Single quotes are closed, escaped and reopened: it's becomes 'it'\''s'.
                writer.write("file '" + frame.replace("'", "'\\''") + "'\n");
                writer.write(String.format(Locale.US, "duration %.6f\n", 1f / fps));
            }
        }

        FileUtils.VIDEOS_FOLDER.mkdirs();
        String name = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        videoFile = new File(FileUtils.VIDEOS_FOLDER, name + ".mp4");
        // Written under a hidden name first, so only a finished video is ever listed.
        partFile = new File(FileUtils.VIDEOS_FOLDER, "." + name + ".part");

        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        cmd.add("-f");
        cmd.add("concat");
        // -safe 0 lets the list name absolute paths, which the concat demuxer's safe mode rejects.
        cmd.add("-safe");
        cmd.add("0");
        cmd.add("-i");
        cmd.add(list.getAbsolutePath());
        // Width and height are rounded down to even numbers, as libx264 needs for yuv420p, so
        // 1081x721 becomes 1080x720; setsar=1 makes the pixels square.
        String video = "[0:v]scale=trunc(iw/2)*2:trunc(ih/2)*2,setsar=1";
        int inputs = 1;
        File overlay = new File(FileUtils.APP_FOLDER, "frame.png");
        if (app.frameEnabled && overlay.exists()) {
            cmd.add("-i");
            cmd.add(overlay.getAbsolutePath());
            // scale2ref resizes the overlay input to the frame size, and the result is then drawn
            // from the top-left corner over the photos.
            video += "[b];[1:v][b]scale2ref[o][b2];[b2][o]overlay=0:0";
            // Counts the inputs so far, so the audio becomes input 1 without an overlay and input
            // 2 with one.
            inputs++;
        }
        video += ",format=yuv420p[v]";
        AudioItem audio = app.getAudioItem();
        boolean withAudio = audio != null && audio.path != null && new File(audio.path).exists();
        if (withAudio) {
            // The song repeats when it is shorter than the video.
            cmd.add("-stream_loop");
            cmd.add("-1");
            cmd.add("-i");
            cmd.add(audio.path);
        }
        cmd.add("-filter_complex");
        cmd.add(video);
        cmd.add("-map");
        cmd.add("[v]");
        cmd.add("-r");
        cmd.add(String.format(Locale.US, "%.3f", fps));
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-preset");
        cmd.add("veryfast");
        if (withAudio) {
            cmd.add("-map");
            cmd.add(inputs + ":a");
            cmd.add("-c:a");
            cmd.add("aac");
            cmd.add("-b:a");
            cmd.add("128k");
            cmd.add("-shortest");
        }
        cmd.add("-f");
        cmd.add("mp4");
        cmd.add(partFile.getAbsolutePath());

        FFmpeg.getInstance(this).execute(cmd.toArray(new String[0]), new ExportResponseHandler());
    }

    private class ExportResponseHandler extends ExecuteBinaryResponseHandler {
        @Override
        public void onProgress(String message) {
            if (isCancelled()) {
                return;
            }
            Matcher matcher = TIME.matcher(message);
            // Skipped when totalSeconds is 0, which an empty frame list gives. With 10 s done out
            // of 20 it reports 50, and the cap at 99 leaves 100 to onSuccess.
            if (matcher.find() && totalSeconds > 0) {
                float seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                        + Float.parseFloat(matcher.group(3));
                reportProgress(Math.min(99, (int) (seconds * 100 / totalSeconds)));
            }
        }

        @Override
        public void onSuccess(String message) {
            // A failed rename leaves finished false, so the onDestroy that follows onFinish
            // deletes the part file.
            if (isCancelled() || !partFile.renameTo(videoFile)) {
                return;
            }
            finished = true;
            // Set before the listener call so that a screen not listening now can still find the
            // video later.
            createdVideo = videoFile.getAbsolutePath();
            reportProgress(100);
            // reportProgress skips the notification at 100, so the completed one is posted here.
            showNotification(100, true);
            MediaProgressListener listener = app.getProgressListener();
            if (listener != null) {
                listener.onVideoCreated(videoFile.getAbsolutePath());
            }
        }

        @Override
        public void onFailure(String message) {
            if (!stopped) {
                Log.e("CreateVideoService", message);
            }
            partFile.delete();
        }

        @Override
        public void onFinish() {
            stopSelf();
        }
    }

    private void reportProgress(int percent) {
        // ffmpeg prints many status lines per percent; repeats are dropped.
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        if (percent < 100) {
            showNotification(percent, false);
        }
        MediaProgressListener listener = app.getProgressListener();
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    /** True once the export was cancelled; the first time it also stops ffmpeg and drops the file. */
    private boolean isCancelled() {
        // Acts only on the first call after the flag is set; stopped keeps later calls from
        // stopping the service again.
        if (!stopped && app.videoCreationCancelled) {
            stopEncoding();
            stopSelf();
        }
        return stopped;
    }

    private void stopEncoding() {
        stopped = true;
        handler.removeCallbacks(waitForFrames);
        FFmpeg.getInstance(this).killRunningProcesses();
        if (partFile != null) {
            partFile.delete();
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void showNotification(int percent, boolean done) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(getString(done ? R.string.export_done : R.string.export_running));
        if (!done) {
            builder.setOngoing(true).setProgress(100, percent, false);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed before success, by the system or after a failure, ffmpeg is
        // still killed, the part file deleted and the notification cleared; after success the
        // video and its notification stay.
        if (!stopped && !finished) {
            stopEncoding();
        }
        stopped = true;
        super.onDestroy();
    }
}
