/*
 * Bottom sheet callback that forces the sheet back to collapsed whenever a drag starts. It also
 * sets the peek height to 100 while the sheet is expanded and to 0 once it is collapsed.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class StickerImageSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final StickerImageActivity activity;

    StickerImageSheetCallback(StickerImageActivity stickerImageActivity) {
        this.activity = stickerImageActivity;
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            this.activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            this.activity.bottomSheet.setPeekHeight(100);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            // A peek height of 0 leaves no part of the collapsed sheet showing.
            this.activity.bottomSheet.setPeekHeight(0);
        }
    }
}
