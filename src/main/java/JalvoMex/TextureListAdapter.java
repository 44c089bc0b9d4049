/*
 * Shows texture images from the app's assets in a grid. Each cell is inflated from row_texture or
 * recycled, and is filled by decoding the asset at its path on every getView call. Paths are
 * asset-relative strings from the caller, and getItem returns them as they stand.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import dalritia.photovideo.editor.R;

/**
 * One cell per texture asset ("textture/<name>"); the screen treats the first as "no texture".
 */
public class TextureListAdapter extends BaseAdapter {
    private final ArrayList<String> texturePaths;
    private final Context context;
    private final LayoutInflater inflater;

    public TextureListAdapter(ArrayList<String> texturePaths, Context context) {
        this.texturePaths = texturePaths;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return texturePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return texturePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row_texture's root must be an ImageView for this cast.
        ImageView cell = (ImageView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_texture, parent, false));
        // Decoding runs on the calling thread each time a cell is shown; try-with-resources closes
        // the stream in every case.
        try (InputStream in = context.getAssets().open(texturePaths.get(position))) {
            cell.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset clears the cell, so a recycled cell does not keep the
            // previous texture's image.
            cell.setImageDrawable(null);
        }
        return cell;
    }
}
