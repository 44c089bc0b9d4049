package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Handling SubPanel.
 */
class ShowOnStartAnimationListener implements Animation.AnimationListener {
    final PreviewVideoActivity.PlaybackController owner;

    ShowOnStartAnimationListener(PreviewVideoActivity.PlaybackController playbackController) {
        this.owner = playbackController;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The panel appears when the animation starts and stays visible afterwards; nothing is
        // done when the animation ends.
        this.owner.activity.subPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
