/*
 * Scroll listener for the sticker screen's frame list. It adds each horizontal dx to the
 * activity's scrollX and, when scrolling stops, calls the activity's static snapToNearest with the
 * list.
 */
package dalritia.photovideo.editor.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class StickerImageScrollListener extends RecyclerView.OnScrollListener {
    final StickerImagePreDrawListener owner;

    StickerImageScrollListener(StickerImagePreDrawListener stickerImagePreDrawListener){
        this.owner=stickerImagePreDrawListener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The lock is this listener instance, so it only orders calls made through this one
        // listener.
        synchronized (this) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                StickerImageActivity.snapToNearest(owner.activity, recyclerView);
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        StickerImageActivity stickerImageActivity = owner.activity;
        // dx is negative when scrolling left, so scrollX holds the net offset since the pre-draw
        // setup reset it to 0.
        stickerImageActivity.scrollX = stickerImageActivity.scrollX + dx;
    }
}
