package dalritia.photovideo.editor.Activity;

import com.github.hiteshsondhi88.libffmpeg.l;

/**
 * Runs the command through l.c on its own thread instead of the caller's.
 */
class FfmpegCommandThread extends Thread {
    final PreviewVideoActivity activity;
    final String command;

    FfmpegCommandThread(PreviewVideoActivity activity, String s) {
        this.activity = activity;
        command = s;
    }

    public void run() {
        l.c(this.command);
    }
}
