package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the activity's sub panel while the animation plays and hides it at the end. INVISIBLE
 * keeps the panel's layout space.
 */
class ShowThenHideAnimationListener implements Animation.AnimationListener {
    final PreviewVideoActivity.PlaybackController owner;

    ShowThenHideAnimationListener(PreviewVideoActivity.PlaybackController playbackController) {
        this.owner = playbackController;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.owner.activity.subPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.activity.subPanel.setVisibility(View.INVISIBLE);
    }
}
