/*
 * Relays an export's callbacks to PreviewVideoActivity. Each percent updates its label and both
 * progress views. The finished path is stored on the activity, then the export notification is
 * cancelled and the result preview opened.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.MediaProgressListener;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.Util.CreateVideoService;

/**
 * Shows the export's progress in the dialog and opens the finished video.
 */
class VideoProgressListener implements MediaProgressListener {
    final PreviewVideoActivity activity;

    VideoProgressListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent) {
        activity.progressText.setText(activity.getString(R.string.export_progress, percent));
        activity.circularLoader.setProgress(percent);
        activity.freshDownloadView.setProgress(percent);
    }

    @Override
    public void onVideoCreated(String videoPath) {
        activity.videoPath = videoPath;
        // Cancelled first so the completed notification does not stay once the result is shown.
        activity.cancelNotification(CreateVideoService.NOTIFICATION_ID);
        activity.openResultPreview();
    }
}
