package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the play/pause icon while the animation plays and hides it at the end. INVISIBLE
 * keeps the icon's layout space.
 */
class ShowThenHideAnimationListener implements Animation.AnimationListener {
    final PreviewVideoActivity.PlaybackController owner;

    ShowThenHideAnimationListener(PreviewVideoActivity.PlaybackController playbackController) {
        this.owner = playbackController;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.owner.activity.playPauseView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.activity.playPauseView.setVisibility(View.INVISIBLE);
    }
}
