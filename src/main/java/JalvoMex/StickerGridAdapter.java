/*
 * Feeds a grid of sticker drawable resource ids. Each cell is an ImageView, either inflated from
 * row_sticker or recycled, and is set to the id at its position. getItemId returns the position
 * itself.
 */
package JalvoMex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import dalritia.photovideo.editor.R;

/**
 * One cell per sticker drawable in the sticker sheet's grid.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<Integer> stickers;

    public StickerGridAdapter(Context context, ArrayList<Integer> stickers) {
        this.inflater = LayoutInflater.from(context);
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id.
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs row_sticker's root to be an ImageView; a recycled convertView is reused
        // as it is, and only its image is replaced.
        ImageView cell = (ImageView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_sticker, parent, false));
        cell.setImageResource(stickers.get(position));
        return cell;
    }
}
