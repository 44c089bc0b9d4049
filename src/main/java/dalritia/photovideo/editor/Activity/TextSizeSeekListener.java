/*
 * Sets the size of TextStickerActivity's sticker text directly from the seek bar position on every
 * change, whether it comes from the user or from code.
 */
package dalritia.photovideo.editor.Activity;

import android.widget.SeekBar;

class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TextStickerActivity activity;

    TextSizeSeekListener(TextStickerActivity textStickerActivity) {
        this.activity = textStickerActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setTextSize(float) reads the value as scaled pixels, so progress 24 gives 24sp text.
        this.activity.stickerText.setTextSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
