/*
 * Scroll listener for the text screen's frame list. When scrolling stops it calls the activity's
 * scrollToCurrent with the list, and on each scroll event it adds dx to mScrollX.
 */
package dalritia.photovideo.editor.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class TextScrollListener extends RecyclerView.OnScrollListener {
    final TextPreDrawListener owner;

    TextScrollListener(TextPreDrawListener textPreDrawListener){
       this.owner = textPreDrawListener;
    }
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The lock is this listener instance, so it only orders calls made through this one
        // listener.
        synchronized (this) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                owner.activity.scrollToCurrent(recyclerView);
            }
            return;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        TextActivity textActivity = owner.activity;
        // Running sum of dx since the pre-draw listener reset mScrollX to 0.
        textActivity.mScrollX = textActivity.mScrollX + dx;
    }
}
