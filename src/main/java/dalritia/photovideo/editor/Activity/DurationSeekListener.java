/*
 * Copies each duration bar value, in seconds, into both the preview activity's field and the
 * application object, so the preview and later steps see the same length per photo; touch start
 * and stop need no action.
 */
package dalritia.photovideo.editor.Activity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Sets the seconds per photo from the duration bar; the preview's tick and time labels read it.
 */
class DurationSeekListener implements DiscreteSeekBar.OnProgressChangeListener {
    final PreviewVideoActivity activity;

    DurationSeekListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // This also runs for changes made in code, since fromUser is ignored.
        activity.secondsPerImage = value;
        activity.app.setSecondsPerImage(value);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
