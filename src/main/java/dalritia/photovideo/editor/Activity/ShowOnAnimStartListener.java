/*
 * Animation listener that makes the video screen's play/pause button visible as soon as an
 * animation starts; the end and repeat callbacks do nothing.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.view.animation.Animation;

class ShowOnAnimStartListener implements Animation.AnimationListener
{
    final PlayVideoActivity activity;
    ShowOnAnimStartListener(PlayVideoActivity activity)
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
