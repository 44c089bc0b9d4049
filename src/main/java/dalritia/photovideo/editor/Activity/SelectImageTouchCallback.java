/*
 * Drag-only ItemTouchHelper callback that lets the user reorder the selected images in any
 * direction. Each move swaps the two items in the adapter. It also lowers
 * MyApplication.firstChangedIndex to the smallest position involved and sets imagesReordered. When
 * the drag ends, the whole adapter is refreshed.
 */
package dalritia.photovideo.editor.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dalritia.photovideo.editor.Helper.MyApplication;

class SelectImageTouchCallback extends ItemTouchHelper.Callback {
    final SelectImageActivity activity;

    SelectImageTouchCallback(SelectImageActivity selectImageActivity){
        this.activity = selectImageActivity;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives when the drag is released, so every row is rebound once, after
        // all the moves.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            this.activity.selectedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No swipe flags are set, so the helper never starts a swipe and onSwiped stays empty.
        return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        this.activity.selectedAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // The value only decreases: starting at 5, a move from 7 to 2 sets it to 2, and a later
        // move from 8 to 6 leaves it at 2.
        MyApplication.firstChangedIndex = Math.min(MyApplication.firstChangedIndex, Math.min(fromPos, toPos));
        MyApplication.imagesReordered = true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Returning true accepts every drop target, so the helper goes on to call onMoved for each
     * one.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }
}
