/*
 * Binds a list of AudioItem songs to RecyclerView rows that show the name and the duration
 * formatted by FileUtils.formatTime. A row tap hands that row's current adapter position to
 * OnSongSelectedListener.playSong. The adapter keeps the caller's list reference, so the caller
 * must notify it after changing the list.
 */
package JalvoMex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.R;

/**
 * The online song list: one row per song (name and length); a tap reports the row's position.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private final Activity activity;
    /**
     * The caller's list, read live by getItemCount and onBindViewHolder.
     */
    private final ArrayList<AudioItem> songs;
    private final OnSongSelectedListener listener;

    public SongAdapter(Activity activity, ArrayList<AudioItem> songs, OnSongSelectedListener listener) {
        this.activity = activity;
        this.songs = songs;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.raw_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        AudioItem song = songs.get(position);
        holder.nameText.setText(song.getName());
        holder.durationText.setText(FileUtils.formatTime(song.duration));
        // The position is read at click time rather than captured at bind, so a row that has moved
        // still reports where it is now; during removal it can be NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> listener.playSong(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Finds the two text views once per inflated row, so rebinding does not search the layout
     * again.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView durationText;

        SongViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_song_name);
            durationText = itemView.findViewById(R.id.txt_song_duration);
        }
    }
}
