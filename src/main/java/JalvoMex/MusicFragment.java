/*
 * Lists the device's MP3 music in a RecyclerView and opens an editor for the song the user taps.
 * onCreateView binds the views and starts LoadMusicTask, which shows a progress dialog and queries
 * MediaStore off the main thread. When the query finishes, the task either fills the list or shows
 * the empty message. A tap stores the chosen song in the application object and in the static
 * MediaUtils.recordFolderName, then starts EditSongActivity with request code 101. A matching OK
 * result closes the host activity.
 */
package JalvoMex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dalritia.photovideo.editor.Activity.EditSongActivity;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.R;

public class MusicFragment extends Fragment {

    Activity activity;
    /**
     * Written on the background thread by doInBackground and read afterwards on the main thread.
     * The adapter gets this same list object, not a copy.
     */
    private ArrayList<AudioItem> musicList;
    private AudioItem selectedMusic;
    private RecyclerView musicRecycler;
    TextView noDataText;
    private MyApplication app;
    /**
     * onDestroyView uses this without a null check. That works because onCreateView always calls
     * loadMusic before any view can be destroyed.
     */
    private LoadMusicTask loadTask;


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code sent from onMusicSelected. On success the host activity
        // returns OK too and closes.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_offline_song, container, false);
        // Stored here because queryMusic, the progress dialog, the toast and the click handler all
        // use this activity.
        this.activity = this.getActivity();
        this.bindViews(view);
        this.loadMusic();
        // Set after the load starts; only onMusicSelected reads it, and that can run only once the
        // list is on screen.
        this.app = MyApplication.getInstance();
        return view;
    }

    /**
     * Runs on the background thread. It returns the music rows whose DATA path passes isMp3 and
     * lies outside the app's folder, in ascending title order as MediaStore sorts them.
     */
    private ArrayList<AudioItem> queryMusic() {
        ArrayList<AudioItem> audioItems = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION};
        // Keeps only rows MediaStore flags as music, so files such as ringtones or recordings
        // without that flag never show up.
        String selection = "is_music != 0";
        String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
        Cursor cursor = this.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
        // Column positions are looked up once, outside the loop, and then reused for every row.
        int columnIndexId = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
        int columnIndexTitle = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        int columnIndexDisplayName = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
        int columnIndexData = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        int columnIndexDuration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);

        while (cursor.moveToNext()) {
            String data = cursor.getString(columnIndexData);
            if (isMp3(data)) {
                AudioItem audioItem = new AudioItem();
                audioItem.id = cursor.getLong(columnIndexId);
                audioItem.title = cursor.getString(columnIndexTitle);
                audioItem.path = data;
                // Skip the app's own music folder
                if (data.toLowerCase().indexOf("BirthdayJalvoMex/Music/".toLowerCase()) == -1) {
                    Log.e("data", data + "");
                    audioItem.duration = cursor.getLong(columnIndexDuration);
                    audioItem.displayName = cursor.getString(columnIndexDisplayName);
                    audioItem.name = audioItem.displayName;
                    audioItems.add(audioItem);
                }
            }
        }
        // Closed only after the whole result has been read into audioItems.
        cursor.close();
        return audioItems;
    }

    private void loadMusic() {
        loadTask = new LoadMusicTask();
        loadTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes (on a rotation, say) is dropped with its dialog,
        // so it fills no views of the old one; the new view loads again.
        loadTask.cancel(false);
        loadTask.progressDialog.dismiss();
    }

    @SuppressLint("WrongConstant")
    private void setupRecycler() {
        // The adapter shares musicList, so positions in the adapter and in musicList always point
        // to the same song.
        MusicAdapter adapter = new MusicAdapter(this.musicList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.musicRecycler.setLayoutManager(layoutManager);
        this.musicRecycler.setItemAnimator(new DefaultItemAnimator());
        this.musicRecycler.setAdapter(adapter);
    }

    private void bindViews(View view) {
        this.musicRecycler = view.findViewById(R.id.rvMusicList);
        this.noDataText = view.findViewById(R.id.txt_nodata);
    }

    /**
     * A null or empty path gives false. endsWith is case-sensitive, so "a.mp3" passes and "a.MP3"
     * does not.
     */
    private boolean isMp3(String path) {
        return !TextUtils.isEmpty(path) && path.endsWith(".mp3");
    }

    /**
     * Runs the MediaStore query off the main thread and touches views only in onPreExecute and
     * onPostExecute.
     */
    public class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            MusicFragment.this.musicList = MusicFragment.this.queryMusic();
            // The first title is preselected and its path becomes recordFolderName. "record" is
            // left there only when no song was found, and onPostExecute tests for it.
            if (MusicFragment.this.musicList.size() > 0) {
                MusicFragment.this.selectedMusic = MusicFragment.this.musicList.get(0);
                MediaUtils.recordFolderName = MusicFragment.this.selectedMusic.getPath();
            } else {
                MediaUtils.recordFolderName = "record";
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that calls execute, before execute returns. So the
            // dialog already exists when loadMusic ends, which onDestroyView relies on.
            this.progressDialog = new ProgressDialog(MusicFragment.this.activity);
            this.progressDialog.setTitle("Please wait");
            this.progressDialog.setMessage("Loading music...");
            this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            this.progressDialog.dismiss();
            // If no song was found, the task left "record" in place and musicList is empty. In
            // that case the toast and noDataText are shown instead of building an adapter.
            if (!MediaUtils.recordFolderName.equals("record")) {
                MusicFragment.this.setupRecycler();
            } else if (MusicFragment.this.musicList.size() == 0) {
                Toast.makeText(MusicFragment.this.activity, "No Music found in device\nPlease add music in sdCard", Toast.LENGTH_SHORT).show();
                MusicFragment.this.noDataText.setVisibility(View.VISIBLE);
            }

        }
    }

    public class MusicAdapter extends RecyclerView.Adapter<MusicFragment.MusicAdapter.MusicViewHolder> {
        private ArrayList<AudioItem> items;

        MusicAdapter(ArrayList<AudioItem> items) {
            this.items = items;
        }

        /**
         * Reads from the fragment's musicList by adapter position. It overwrites both the selected
         * song and the static path before the editor starts.
         */
        void onMusicSelected(int position) {
            MusicFragment.this.selectedMusic = MusicFragment.this.musicList.get(position);
            MediaUtils.recordFolderName = MusicFragment.this.selectedMusic.getPath();
            // The chosen song goes to EditSongActivity through the application object, not through
            // the Intent.
            MusicFragment.this.app.setAudioItem(MusicFragment.this.selectedMusic);
            MusicFragment.this.startActivityForResult(new Intent(MusicFragment.this.activity, EditSongActivity.class), 101);
        }

        @Override
        @NonNull
        public MusicFragment.MusicAdapter.MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_music, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MusicFragment.MusicAdapter.MusicViewHolder holder, int position) {
            holder.nameText.setText(this.items.get(position).displayName);
            // A new listener is made on each bind, holding the position for this binding.
            holder.itemView.setOnClickListener(new MusicItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class MusicViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            public MusicViewHolder(View itemView) {
                super(itemView);
                this.nameText = itemView.findViewById(R.id.txt_status);
            }
        }
    }

}
