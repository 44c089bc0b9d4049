/*
 * Animation listener that shows the play/pause button when an animation starts and sets it
 * INVISIBLE, keeping its layout space, when the animation ends, so the button is on screen for the
 * animation's duration.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

class ShowThenHideAnimListener implements Animation.AnimationListener {
    final PlayVideoFromCreationActivity activity;

    ShowThenHideAnimListener(PlayVideoFromCreationActivity playVideoFromCreationActivity) {
        this.activity = playVideoFromCreationActivity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.playPauseButton.setVisibility(View.INVISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        activity.playPauseButton.setVisibility(View.VISIBLE);
    }
}
