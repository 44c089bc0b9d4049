/*
 * Listener that shows the video screen's play/pause button when an animation begins and leaves it
 * visible afterwards, since its end and repeat callbacks are empty.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

class ShowOnAnimStartListenerCopy implements Animation.AnimationListener
{
    final PlayVideoActivity activity;
    ShowOnAnimStartListenerCopy(PlayVideoActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        activity.playPauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
