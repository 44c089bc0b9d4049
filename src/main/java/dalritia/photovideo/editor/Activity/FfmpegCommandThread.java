package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.FileUtils;

/**
 * Deletes the generated frames of a theme on its own thread instead of the caller's.
 */
class FfmpegCommandThread extends Thread {
    final PreviewVideoActivity activity;
    final String themeName;

    FfmpegCommandThread(PreviewVideoActivity activity, String themeName) {
        this.activity = activity;
        this.themeName = themeName;
    }

    public void run() {
        FileUtils.deleteThemeFrames(this.themeName);
    }
}
