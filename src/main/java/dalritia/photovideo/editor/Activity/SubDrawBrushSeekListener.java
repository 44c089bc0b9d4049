/*
 * Seek bar listener that applies each progress change as the brush size, storing it in sizeBrush
 * and passing it to the drawing view.
 */
package dalritia.photovideo.editor.Activity;

import android.widget.SeekBar;

class SubDrawBrushSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SubDrawImageActivity activity;

    SubDrawBrushSeekListener(SubDrawImageActivity subDrawImageActivity){
        this.activity = subDrawImageActivity;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for changes made by code as well as by the user, since fromUser is ignored.
        activity.sizeBrush = progress;
        activity.mDrawView.setBrushSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
