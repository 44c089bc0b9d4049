package dalritia.photovideo.editor.Activity;

import JalvoMex.StickerView;

/**
 * Handles delete, bring-to-top and edit events for one text sticker.
 */
class TextStickerViewListener implements StickerView.StickerViewListener {
    final StickerView sticker;
    final TextActivity activity;

    TextStickerViewListener(TextActivity textActivity, StickerView stickerView){
        this.activity=textActivity;
        this.sticker=stickerView;
    }

    @Override
    public void onDelete() {
        // The sticker is removed everywhere before the frame is captured and saved.
        activity.stickerViews.remove(sticker);
        activity.textFrame.removeView(sticker);
        activity.stickers.remove(sticker);
        activity.captureAndSave();
    }

    // moves the sticker to the end of the list
    @Override
    public void onTop(StickerView stickerView2) {
        int index = activity.stickerViews.indexOf(stickerView2);
        if (index == activity.stickerViews.size() - 1) {
            return;
        }
        StickerView removed = (StickerView) activity.stickerViews.remove(index);
        activity.stickerViews.add(activity.stickerViews.size(), removed);
    }

    @Override
    public void onEdit(StickerView stickerView1) {
        activity.touchListener.clearSelection();
        // Assumes currentSticker is non-null here.
        activity.currentSticker.setInEdit(false);
        activity.currentSticker = stickerView1;
        activity.currentSticker.setInEdit(true);
    }
}
