package dalritia.photovideo.editor.Activity;

import JalvoMex.DateAdapter;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

import dalritia.photovideo.editor.Model.ItemHolder;
import dalritia.photovideo.editor.R;

/**
 * One-shot setup of the text strip once it has a measured width.
 */
class TextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final TextActivity activity;

    TextPreDrawListener(TextActivity textActivity){
        this.activity = textActivity;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the setup never runs twice.
        activity.dateList.getViewTreeObserver().removeOnPreDrawListener(this);
        // currentIndex receives the list's measured width here.
        activity.currentIndex = activity.dateList.getMeasuredWidth();
        activity.itemWidth = activity.getResources().getDimension(R.dimen.item_dob_width);
        // Side padding that centres one item. For example, 1080 and 200 give 440.
        activity.scrollOffset = (activity.currentIndex - activity.itemWidth) / 2.0f;
        activity.startOffset = activity.scrollOffset;
        activity.basePosition = 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        layoutManager.l(LinearLayoutManager.HORIZONTAL);
        activity.dateList.setLayoutManager(layoutManager);
        activity.dateList.addOnScrollListener(new TextScrollListener(this));
        activity.setupItems();
        // The offset is truncated to int.
        activity.dateAdapter = new DateAdapter(activity, activity.images, (int) activity.startOffset);
        activity.dateList.setAdapter(activity.dateAdapter);
        activity.touchListener.clearSelection();
        activity.dateAdapter.setSelectedPosition(1);
        // With no stickers there is nothing to show or hide.
        if (activity.stickers.size() == 0) {
            return true;
        }
        for (int index = 0; index < activity.stickers.size(); index++) {
            // Shows only the stickers whose frame index equals currentPosition - 1.
            if (activity.currentPosition - 1 == ((ItemHolder) activity.stickers.get(index)).getFrameIndex()) {
                ((ItemHolder) activity.stickers.get(index)).getView().setVisibility(View.VISIBLE);
            } else {
                ((ItemHolder) activity.stickers.get(index)).getView().setVisibility(View.INVISIBLE);
            }
        }
        // Returning true lets the draw go ahead.
        return true;
    }
}
