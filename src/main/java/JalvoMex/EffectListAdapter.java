/*
 * Builds list cells that show the drawable resource at each position and then calls
 * FilterEffects.applyEffect with that same position. setSelection only records the index, so the
 * frame moves the next time getView draws the cells.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import dalritia.photovideo.editor.Helper.FilterEffects;
import dalritia.photovideo.editor.R;

/**
 * Effect strip cells: the thumbnail at position n is drawn with effect n (0 = none), and the
 * selected cell is framed.
 */
public class EffectListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> thumbs;
    /**
     * Defaults to 0, so the first cell is framed until setSelection is called.
     */
    private int selection;

    public EffectListAdapter(Context context, ArrayList<Integer> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    public void setSelection(int position) {
        selection = position;
    }

    @Override
    public int getCount() {
        return thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its old image and background, so both are set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_effect_item, parent, false);
        ImageView thumb = view.findViewById(R.id.ivEffectThumb);
        thumb.setImageResource(thumbs.get(position));
        FilterEffects.applyEffect(thumb, position);
        // The colour is set on both branches so that a frame left on a reused view is removed.
        view.setBackgroundColor(position == selection
                ? context.getResources().getColor(R.color.colorPrimary) : Color.TRANSPARENT);
        return view;
    }
}
