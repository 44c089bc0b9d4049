/*
 * Binds ThemeItem frame thumbnails into RecyclerView rows, painting the row at the selected
 * position blue and all others transparent. A tap reports the row's current position to
 * OnThemeChangedListener. setSelected only stores the index, so the caller must notify the adapter
 * for the highlight to move.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dalritia.photovideo.editor.Model.ThemeItem;
import dalritia.photovideo.editor.R;

/**
 * Thumbnails of the frames that can be laid over the preview, the selected one marked.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    private final LayoutInflater inflater;
    private final ArrayList<ThemeItem> items;
    private final OnThemeChangedListener listener;
    /**
     * Index of the highlighted row; it starts at 0, so the first frame is marked until setSelected
     * is called.
     */
    private int selected;

    public interface OnThemeChangedListener {
        void onThemeItemSelected(int position);
    }

    public ThemeAdapter(Context context, ArrayList<ThemeItem> items, OnThemeChangedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    /**
     * Does not redraw; rows pick up the new value only when they are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int position) {
        selected = position;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.row_preview_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.thumb.setImageResource(items.get(position).getDrawableId());
        // Every bind sets the background one way or the other, so a recycled row that was
        // highlighted is cleared.
        holder.itemView.setBackgroundColor(position == selected ? 0xFF1E88E5 : Color.TRANSPARENT);
        // The position is read at click time, so a row that has moved reports its current index.
        holder.itemView.setOnClickListener(v -> listener.onThemeItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivFrameThumb);
        }
    }
}
