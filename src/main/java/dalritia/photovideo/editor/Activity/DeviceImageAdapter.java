/*
 * Binds device photo paths into grid cells and loads each thumbnail with Glide, tied to the
 * activity. A tap calls SelectImageActivity.addImage with the path bound to that cell. The paths
 * list belongs to the caller and is read on each bind.
 */
package dalritia.photovideo.editor.Activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import dalritia.photovideo.editor.R;

/**
 * The device's photos as a grid in SelectImageActivity; a tap adds the photo to the selection.
 */
class DeviceImageAdapter extends RecyclerView.Adapter<DeviceImageAdapter.PhotoHolder> {
    private final SelectImageActivity activity;
    private final ArrayList<String> paths;

    DeviceImageAdapter(SelectImageActivity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    @NonNull
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(activity).inflate(R.layout.select_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        String path = paths.get(position);
        // Loading into a recycled ImageView replaces any earlier Glide request for that view, so a
        // cell never shows a stale photo.
        Glide.with(activity).load(path).into(holder.imageView);
        // The click captures the path rather than the position, so it adds exactly the photo
        // shown; tapping the same photo again calls addImage again.
        holder.imageView.setOnClickListener(view -> activity.addImage(path));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PhotoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivThumb);
        }
    }
}
