/*
 * One-time pre-draw setup of the text screen's horizontal frame list, run once the list has been
 * measured. It computes an offset that centres one item, then installs the layout manager, scroll
 * listener and DateAdapter. Finally it selects position 1 and sets the visibility of every sticker
 * holder for the current frame.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.DateAdapter;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

import dalritia.photovideo.editor.R;

class TextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final TextActivity activity;

    TextPreDrawListener(TextActivity textActivity){
        this.activity = textActivity;
    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed first so the setup runs only once and no second scroll listener
        // is added.
        activity.mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        // mListWidth receives the list's measured width here.
        activity.mListWidth = activity.mRecyclerView.getMeasuredWidth();
        activity.mItemWidth = activity.getResources().getDimension(R.dimen.item_dob_width);
        // For example, mListWidth 720 px and mItemWidth 160 px give an offset of (720 - 160) / 2 =
        // 280 px, used as the adapter's leading offset.
        activity.mOffset = (activity.mListWidth - activity.mItemWidth) / 2.0f;
        activity.mFirstTaskOffset = activity.mOffset;
        // mScrollX is reset because TextScrollListener adds each dx to it from here on.
        activity.mScrollX = 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity.mRecyclerView.setLayoutManager(layoutManager);
        activity.mRecyclerView.addOnScrollListener(new TextScrollListener(this));
        // mListImage must be filled before the adapter is built from it.
        activity.buildImageList();
        activity.mDateAdapter = new DateAdapter(activity, activity.mListImage, (int) activity.mFirstTaskOffset);
        activity.mRecyclerView.setAdapter(activity.mDateAdapter);
        // The current sticker leaves edit mode before the frame selection is shown.
        activity.mTouchListener.clearSelection();
        activity.mDateAdapter.setSelectedPosition(1);
        // With no holders there is nothing to show or hide, so the frame draws at once.
        if (activity.mItemHolders.size() == 0) {
            return true;
        }
        for (int index = 0; index < activity.mItemHolders.size(); index++) {
            // Shows only the stickers whose frame index equals mCurrentPosition - 1.
            if (activity.mCurrentPosition - 1 == activity.mItemHolders.get(index).getFrameIndex()) {
                activity.mItemHolders.get(index).getView().setVisibility(View.VISIBLE);
            } else {
                activity.mItemHolders.get(index).getView().setVisibility(View.INVISIBLE);
            }
        }
        // Returning true lets the current frame go ahead and draw.
        return true;
    }
}
