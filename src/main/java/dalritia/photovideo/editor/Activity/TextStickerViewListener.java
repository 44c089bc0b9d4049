/*
 * Callbacks for one sticker view on the text screen, each bound to the sticker it was created
 * with. Delete removes that sticker from the view list, the text frame and its holders, then calls
 * captureAndSave. Top moves a sticker to the end of mStickerViews. Edit moves edit mode to the
 * tapped sticker.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.StickerView;

class TextStickerViewListener implements StickerView.StickerViewListener {
    final StickerView sticker;
    final TextActivity activity;

    TextStickerViewListener(TextActivity textActivity, StickerView stickerView){
        this.activity=textActivity;
        this.sticker=stickerView;
    }

    @Override
    public void onDelete() {
        activity.mStickerViews.remove(sticker);
        activity.mFrmText.removeView(sticker);
        // mItemHolders holds the sticker's ItemHolder, not the view itself.
        for (int i = activity.mItemHolders.size() - 1; i >= 0; i--) {
            if (activity.mItemHolders.get(i).getView() == sticker) {
                activity.mItemHolders.remove(i);
            }
        }
        // This runs after the view and its holders are gone, so the capture no longer includes the
        // sticker.
        activity.captureAndSave();
    }

    // moves the sticker to the end of the list
    @Override
    public void onTop(StickerView stickerView) {
        int index = activity.mStickerViews.indexOf(stickerView);
        // A sticker that is already last needs no move.
        if (index == activity.mStickerViews.size() - 1) {
            return;
        }
        // For example, with stickers A, B and C and A at index 0, A is removed and re-added at the
        // end, giving B, C, A.
        StickerView removed = (StickerView) activity.mStickerViews.remove(index);
        activity.mStickerViews.add(activity.mStickerViews.size(), removed);
    }

    @Override
    public void onEdit(StickerView stickerView) {
        activity.mTouchListener.clearSelection();
        // Assumes mCurrentSticker is non-null here.
        activity.mCurrentSticker.setInEdit(false);
        activity.mCurrentSticker = stickerView;
        activity.mCurrentSticker.setInEdit(true);
    }
}
