package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the play/pause icon when the animation starts.
 */
class ShowOnStartAnimationListener implements Animation.AnimationListener {
    final PreviewVideoActivity.PlaybackController owner;

    ShowOnStartAnimationListener(PreviewVideoActivity.PlaybackController playbackController) {
        this.owner = playbackController;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The icon appears when the animation starts and stays visible afterwards; nothing is
        // done when the animation ends.
        this.owner.activity.playPauseView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
