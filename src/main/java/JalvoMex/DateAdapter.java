/*
 * Items come from the caller's list, and each reports its own view type. Type 1 cells are set to
 * sidePadding wide when created and are drawn blank; any other type decodes its image file when
 * bound. setSelectedPosition stores the marked index and rebinds every row, so the mark leaves the
 * old cell and appears on the new one.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;

/**
 * The photo strip of the sticker and text screens: one thumbnail per photo (type 2) and an empty
 * spacer (type 1) at each end, as wide as the side padding, so any photo can sit in the middle.
 * The selected photo is marked.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<ImageData> items;
    private final int sidePadding;
    /**
     * -1 marks no cell, since no position equals it.
     */
    private int selectedPosition = -1;

    public DateAdapter(Context context, ArrayList<ImageData> items, int sidePadding) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.sidePadding = sidePadding;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from ImageData.getType(); only 1 is treated specially, and any other
        // value is drawn as a photo.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_date, parent, false);
        if (viewType == 1) {
            // RecyclerView keeps separate recycled views per view type, so a view narrowed here is
            // only ever reused as a spacer.
            view.getLayoutParams().width = sidePadding;
        }
        return new DateHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            holder.image.setImageDrawable(null);
            holder.itemView.setBackground(null);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height (one sixteenth of the pixels), on the
        // calling thread, at every bind.
        options.inSampleSize = 4;
        holder.image.setImageBitmap(BitmapFactory.decodeFile(items.get(position).imagePath, options));
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.date_selected);
        } else {
            holder.itemView.setBackground(null);
        }
    }

    static class DateHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        DateHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivDateImage);
        }
    }
}
