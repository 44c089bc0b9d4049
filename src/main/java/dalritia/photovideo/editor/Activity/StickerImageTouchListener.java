/*
 * Clears edit mode on the sticker being edited, if one is set; with no sticker set it does
 * nothing.
 */
package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.Touch.StickerTouchListener;

class StickerImageTouchListener implements StickerTouchListener {
    final StickerImageActivity activity;

    StickerImageTouchListener(StickerImageActivity stickerImageActivity){
        this.activity=stickerImageActivity;
    }

    @Override
    public void clearSelection() {
        if (activity.editingSticker != null) {
            activity.editingSticker.setInEdit(false);
        }
    }
}
