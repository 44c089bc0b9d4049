/*
 * Callbacks for one sticker view on the sticker screen, each bound to the sticker it was created
 * with. Delete removes that sticker from the view list, the frame and its holders, then saves the
 * current image. Top moves a sticker to the end of the list. Edit moves edit mode to the tapped
 * sticker.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.StickerView;

class StickerImageViewListener implements StickerView.StickerViewListener {
    final StickerView sticker;
    final StickerImageActivity activity;
    StickerImageViewListener(StickerImageActivity stickerImageActivity, StickerView stickerView){
        activity=stickerImageActivity;
        sticker=stickerView;

    }

    @Override
    public void onDelete() {
        activity.stickerViews.remove(sticker);
        activity.stickerFrame.removeView(sticker);
        // stickerItems holds the sticker's ItemHolder, not the view itself.
        for (int i = activity.stickerItems.size() - 1; i >= 0; i--) {
            if (activity.stickerItems.get(i).getView() == sticker) {
                activity.stickerItems.remove(i);
            }
        }
        // The image is saved only after the sticker has left the frame and its holders are gone.
        activity.saveCurrentImage();
    }

    // moves the sticker to the end of the list
    @Override
    public void onTop(StickerView stickerView) {
        int index = activity.stickerViews.indexOf(stickerView);
        // A sticker that is already last needs no move.
        if (index == activity.stickerViews.size() - 1) {
            return;
        }
        // For example, with three stickers and index 0, the sticker is removed and re-added at the
        // end, giving the order 1, 2, 0.
        StickerView removed = (StickerView) activity.stickerViews.remove(index);
        activity.stickerViews.add(activity.stickerViews.size(), removed);
    }

    @Override
    public void onEdit(StickerView stickerView) {
        activity.touchListener.clearSelection();
        // editingSticker must already refer to a sticker here; it leaves edit mode before the
        // tapped sticker takes its place.
        activity.editingSticker.setInEdit(false);
        activity.editingSticker = stickerView;
        activity.editingSticker.setInEdit(true);
    }
}
