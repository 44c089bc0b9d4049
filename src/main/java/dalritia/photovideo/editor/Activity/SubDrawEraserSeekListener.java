/*
 * Seek bar listener that passes each progress value straight to the drawing view as the eraser
 * size, including changes not made by the user.
 */
package dalritia.photovideo.editor.Activity;

import android.widget.SeekBar;

class SubDrawEraserSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SubDrawImageActivity activity;

    SubDrawEraserSeekListener(SubDrawImageActivity subDrawImageActivity){
        this.activity=subDrawImageActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.mDrawView.setEraserSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
