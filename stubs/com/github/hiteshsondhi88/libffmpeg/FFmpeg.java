// Stand-in for FFmpegAndroid's FFmpeg (com.writingminds:FFmpegAndroid, whose Android-built ffmpeg
// can't run here): the same calling shape, running the machine's /usr/bin/ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a worker thread; each output line, then success or failure
 * and the finish, reach the handler on the main looper.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private Process process;

    private FFmpeg() {
    }

    /**
     * The context is ignored here; the library keeps it to find the ffmpeg binary it installs.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public synchronized void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        List<String> command = new ArrayList<>();
        // Uses a fixed path to the machine's ffmpeg, where the library runs the binary it copied
        // into the app's files.
        command.add("/usr/bin/ffmpeg");
        command.addAll(Arrays.asList(cmd));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        final Process started;
        try {
            started = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        } catch (IOException e) {
            mainHandler.post(() -> {
                handler.onFailure(e.toString());
                handler.onFinish();
            });
            return;
        }
        process = started;
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                exitCode = started.waitFor();
            } catch (IOException | InterruptedException e) {
                output.append(e);
                exitCode = -1;
            }
            synchronized (FFmpeg.this) {
                if (process == started) {
                    process = null;
                }
            }
            final boolean success = exitCode == 0;
            mainHandler.post(() -> {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }, "FFmpeg").start();
    }

    /** Kills the running command and waits until it has ended. */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        try {
            process.destroyForcibly().waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        process = null;
        return true;
    }
}
