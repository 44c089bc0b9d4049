/*
 * Clears edit mode on the text screen's current sticker, if one is set; with no sticker set it
 * does nothing.
 */
package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.Touch.StickerTouchListener;

class TextTouchListener implements StickerTouchListener {
    final TextActivity activity;

    TextTouchListener(TextActivity textActivity){
        this.activity=textActivity;
    }

    @Override
    public void clearSelection() {
        if (activity.mCurrentSticker != null) {
            activity.mCurrentSticker.setInEdit(false);
        }
    }
}
