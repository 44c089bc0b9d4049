/*
 * Shows the play/pause button while an animation runs and hides it when the animation ends, so the
 * button appears only for that animation's length.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

class ToggleVisibilityListener implements Animation.AnimationListener {
    final PlayVideoActivity activity;
    ToggleVisibilityListener(PlayVideoActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // INVISIBLE keeps the button's layout space, so nearby views don't shift.
        activity.playPauseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        activity.playPauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
