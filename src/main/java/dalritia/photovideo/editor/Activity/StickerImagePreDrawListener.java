/*
 * One-time pre-draw setup of the horizontal frame list, run once the list has been measured. It
 * computes an offset that centres one item in the list and installs the layout manager, scroll
 * listener and DateAdapter. It then selects position 1 and shows only the stickers whose frame
 * index equals selectedIndex - 1, hiding the rest.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.DateAdapter;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

import dalritia.photovideo.editor.R;

class StickerImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final StickerImageActivity activity;

    StickerImagePreDrawListener(StickerImageActivity stickerImageActivity){
        this.activity=stickerImageActivity;
    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed first so later frames do not repeat the setup or add a second
        // scroll listener.
        activity.imageList.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.listWidth = activity.imageList.getMeasuredWidth();
        activity.itemWidth = activity.getResources().getDimension(R.dimen.item_dob_width);
        // For example, a list 1080 px wide and an item 200 px wide give an offset of (1080 - 200)
        // / 2 = 440 px.
        activity.dragOffset = (activity.listWidth - activity.itemWidth) / 2.0f;
        activity.startOffset = activity.dragOffset;
        // scrollX is reset here because the scroll listener adds each dx to it from this point on.
        activity.scrollX = 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity.imageList.setLayoutManager(layoutManager);
        activity.imageList.addOnScrollListener(new StickerImageScrollListener(this));
        // The image data list is built before the adapter is created from imageDataList.
        activity.buildImageList();
        activity.adapter = new DateAdapter(activity, activity.imageDataList, (int) activity.startOffset);
        activity.imageList.setAdapter(activity.adapter);
        activity.touchListener.clearSelection();
        activity.adapter.setSelectedPosition(1);
        // With no stickers there is nothing to show or hide.
        if (activity.stickerItems.size() == 0) {
            return true;
        }
        for (int index = 0; index < activity.stickerItems.size(); index++) {
            if (activity.selectedIndex - 1 == activity.stickerItems.get(index).getFrameIndex()) {
                activity.stickerItems.get(index).getView().setVisibility(View.VISIBLE);
            } else {
                activity.stickerItems.get(index).getView().setVisibility(View.INVISIBLE);
            }
        }
        // Returning true lets the current frame go ahead and draw.
        return true;
    }
}
