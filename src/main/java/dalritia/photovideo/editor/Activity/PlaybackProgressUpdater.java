/*
 * Runnable that, while the activity's playbackEnded is false, copies the video's position into
 * seekPosition and the seek bar, shows the current time and duration, adds 100 to startTime, and
 * reposts itself on progressHandler after 100 ms. Once playbackEnded is true, it stops by not
 * reposting.
 */
package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.FileUtils;

class PlaybackProgressUpdater implements Runnable {
    final PlayVideoFromCreationActivity activity;

    PlaybackProgressUpdater(PlayVideoFromCreationActivity playVideoFromCreationActivity) {
        this.activity = playVideoFromCreationActivity;
    }


    @Override
    public void run() {
        if (!activity.playbackEnded) {
            activity.seekPosition = activity.videoView.getCurrentPosition();
            activity.startTime += 100;
            activity.currentTimeText.setText(FileUtils.formatTime(activity.videoView.getCurrentPosition()));
            activity.durationText.setText(FileUtils.formatTime(activity.videoView.getDuration()));
            activity.seekBar.setProgress(activity.seekPosition);
            activity.progressHandler.postDelayed(this, 100L);
        }
    }

}
