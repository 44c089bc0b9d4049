/*
 * Animation listener that makes the activity's play/pause button visible as soon as an animation
 * starts, and does nothing on repeat or end.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

class ShowPanelOnAnimStart implements Animation.AnimationListener {
    final PlayVideoFromCreationActivity activity;

    ShowPanelOnAnimStart(PlayVideoFromCreationActivity playVideoFromCreationActivity) {
        this.activity = playVideoFromCreationActivity;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        activity.playPauseButton.setVisibility(View.VISIBLE);
    }
}
