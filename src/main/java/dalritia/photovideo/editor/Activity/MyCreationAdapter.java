/*
 * Binds saved video paths into grid cells: Glide loads each file's thumbnail, with a placeholder
 * shown while it loads, and the cell shows the file's name. A tap calls
 * MyCreationActivity.openVideo with that path. The list is the activity's shared path list, read
 * on each bind.
 */
package dalritia.photovideo.editor.Activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import dalritia.photovideo.editor.R;

/**
 * One cell per saved video: its first frame and its file name.
 */
class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.Holder> {
    private final MyCreationActivity activity;
    private final List<String> videoPaths;

    MyCreationAdapter(MyCreationActivity activity, List<String> videoPaths) {
        this.activity = activity;
        this.videoPaths = videoPaths;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String path = videoPaths.get(position);
        // Glide decodes a still from the video file; creation_thumb is shown while that is
        // loading.
        Glide.with(activity).load(new File(path)).placeholder(R.drawable.creation_thumb).into(holder.thumb);
        // Only the last path segment is shown, so a/b/clip.mp4 appears as clip.mp4.
        holder.name.setText(new File(path).getName());
        // Captures the path, so the tap opens the video drawn in this cell.
        holder.itemView.setOnClickListener(v -> activity.openVideo(path));
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivVideoThumb);
            name = itemView.findViewById(R.id.tvVideoName);
        }
    }
}
