/*
 * Each cell is a TextView from row_font whose typeface is loaded from the asset path at its
 * position, so the paths are relative to the assets folder.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dalritia.photovideo.editor.R;

/**
 * One sample cell per font asset ("fonts/<name>"), drawn in that font.
 */
public class FontListAdapter extends BaseAdapter {
    private final ArrayList<String> fontPaths;
    private final Context context;
    private final LayoutInflater inflater;

    public FontListAdapter(ArrayList<String> fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fontPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return fontPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView or the cast fails; a reused cell only gets a new
        // typeface and keeps its text.
        TextView cell = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_font, parent, false));
        // Creates a new Typeface on every getView, and throws when the asset is missing.
        cell.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(position)));
        return cell;
    }
}
