// Stand-in for FFmpegAndroid's FFmpegCommandAlreadyRunningException (see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
