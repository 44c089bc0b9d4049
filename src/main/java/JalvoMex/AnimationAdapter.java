/*
 * Shows one row per THEMES value, in declaration order, labelled with the constant's text. The row
 * for MyApplication.selectedTheme gets the highlight colour and every other row gets dark grey. A
 * tap passes the row's position to the listener, which indexes the same THEMES.values() order.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.THEMES;

/**
 * The animation themes in THEMES order; the selected theme is marked and a tap is reported by
 * position.
 */
public class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.Holder> {
    private final LayoutInflater inflater;
    private final OnItemSelectedListener listener;
    /**
     * Cached once so that positions match THEMES.values(), which returns a new array on every
     * call.
     */
    private final THEMES[] themes = THEMES.values();

    public AnimationAdapter(Context context, OnItemSelectedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.row_preview_animation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        THEMES theme = themes[position];
        // A constant written as A_B shows as "A B".
        holder.name.setText(theme.toString().replace('_', ' '));
        // The highlight is worked out again on every bind, so it moves only when the rows are
        // rebound after the selection changes.
        holder.name.setBackgroundColor(theme == MyApplication.selectedTheme ? 0xFF1E88E5 : Color.DKGRAY);
        // The position is read when the tap happens rather than when the row is bound, so it stays
        // right after rows move; it is NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onThemeSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvAnimationName);
        }
    }
}
