/*
 * Maps the seek bar position onto the opacity of the sticker text in TextStickerActivity.
 */
package dalritia.photovideo.editor.Activity;

import android.widget.SeekBar;

class TextAlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TextStickerActivity activity;

    TextAlphaSeekListener(TextStickerActivity textStickerActivity) {
        this.activity = textStickerActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dividing by 255 maps progress 255 to fully opaque and progress 128 to about 0.5.
        this.activity.stickerText.setAlpha(progress / 255.0f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
