/*
 * Drives the playback progress display: each run copies the video's position to the seek bar and
 * time labels, then reposts itself 100 ms later.
 */
package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.FileUtils;

class ProgressUpdater implements Runnable {


    final PlayVideoActivity activity;

    ProgressUpdater(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.playbackEnded) {
            activity.seekPosition = activity.videoView.getCurrentPosition();
            activity.startTime += 100L;
            activity.currentTimeText.setText(FileUtils.formatTime(activity.videoView.getCurrentPosition()));
            activity.durationText.setText(FileUtils.formatTime(activity.videoView.getDuration()));
            activity.seekBar.setProgress(activity.seekPosition);
            // The loop stops once playbackEnded is true, since no repost happens; posting this
            // twice would run two loops.
            activity.progressHandler.postDelayed(this, 100L);
        }
    }
}
