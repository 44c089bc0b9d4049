package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.FileUtils;

/**
 * Deletes the generated frames of a theme on its own thread instead of the caller's.
 */
class FfmpegCommandThread extends Thread {
    final PreviewVideoActivity activity;
    final String command;

    FfmpegCommandThread(PreviewVideoActivity activity, String s) {
        this.activity = activity;
        command = s;
    }

    public void run() {
        FileUtils.deleteThemeFrames(this.command);
    }
}
