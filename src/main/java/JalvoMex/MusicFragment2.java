/*
 * Lists songs fetched from a remote list, previews one in a bottom panel with a MediaPlayer, and
 * downloads it into the app's music folder before opening the edit screen. The list link and a
 * prefix link are decrypted from string resources with AES, using a key hashed from a passphrase.
 * A tap goes through playSong: a file already on disk opens the editor at once, and otherwise the
 * stream previews when a network is up. The download button runs DownloadTask, which saves the
 * file and then opens the editor. An OK result from the editor finishes the host activity.
 */
package JalvoMex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import dalritia.photovideo.editor.Activity.EditSongActivity;
import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.R;

public class MusicFragment2 extends Fragment implements OnSongSelectedListener, View.OnClickListener {

    /**
     * Cipher.getInstance with only "AES" uses the provider's default mode and padding, so the
     * stored strings decrypt only if they were encrypted the same way.
     */
    private static final String ALGORITHM = "AES";
    /**
     * Request code sent with the storage permission request in checkStoragePermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 15;
    /**
     * Index into MediaUtils.models of the last tapped song. playSong sets it, and the download
     * button and DownloadTask read it.
     */
    int selectedIndex;
    RecyclerView recyclerView;
    String musicLink;
    String preLink;
    /**
     * Starts at 1 and is appended as ?page= when the retry button reloads.
     */
    int page = 1;
    TextView netText;
    SongAdapter adapter;
    /**
     * The preview player. It is released and nulled on download and on back, and replaced in
     * playSong, so it can be null between those points.
     */
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    ImageView playPauseButton;
    LinearLayout bottomLayout;
    TextView songNameText;
    TextView closeText;
    LinearLayout mainLayout;
    ImageView downloadButton;
    ProgressBar progressBar;
    Button serverErrorButton;
    Button retryButton;
    /**
     * Posts progressRunnable on the main thread. The pending callback is removed wherever a
     * download or the back key releases the player.
     */
    Handler handler;
    Runnable progressRunnable;
    Activity activity;
    /**
     * Target file of the current download, set in doInBackground and nulled on failure.
     * onPostExecute uses that null to tell failure from success.
     */
    private String downloadedPath;
    private LinearLayoutManager layoutManager;
    private Dialog dialog;
    private MyApplication app;
    private File musicDir;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code both editor launches use. An OK result is passed up to the host,
        // which then finishes.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_download) {
            if (isNetworkAvailable()) {
                // A playing preview is stopped and released before the download starts. A paused
                // player is not playing, so it is left as it is.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (handler != null) {
                    handler.removeCallbacks(progressRunnable);
                }
                // The URL comes from the selected model. DownloadTask reads selectedIndex again
                // for the file name, so the index must stay the same until the task ends.
                new DownloadTask().execute(MediaUtils.models.get(selectedIndex).getUrl());
                return;
            }
            // With no network nothing downloads, and only the connection dialog is shown.
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.connection_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(true);
            dialog.show();
        } else if (id == R.id.btn_stop) {
            // Toggles the preview. The icon shows what the next tap will do: play while paused,
            // pause while playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.btn_play);
                return;
            }
            playPauseButton.setImageResource(R.drawable.btn_pause);
            mediaPlayer.start();
        } else if (id == R.id.txt_close) {
            // Closing stops playback but keeps the player object. playSong releases it and makes a
            // new one on the next preview.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.upbottom);
            bottomLayout.startAnimation(animation);
            // Hiding the panel matters because playSong ignores taps while it is VISIBLE, so this
            // lets the user pick another song to preview.
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_music, container, false);
        activity = getActivity();
        // activity must be set before this call, because initViews checks connectivity through it.
        initViews(view);
        app = MyApplication.getInstance();

        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        // Back key: stops and releases a playing preview. If the panel was open it is hidden and
        // the key is consumed. If the panel was already hidden, false is returned, so back leaves
        // the screen.
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is handled, so the DOWN event of the back key is never consumed here.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        if (handler != null) {
                            handler.removeCallbacks(progressRunnable);
                        }
                    }
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.upbottom);
                        bottomLayout.startAnimation(animation);
                        bottomLayout.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            }
            return false;
        });
        return view;

    }

    @Override
    public void onResume() {
        // Redraws the rows from the shared MediaUtils.models list each time the fragment resumes.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void initViews(View view) {
        // The music folder is created first, since musicDir is the base of every saved song path.
        createMusicDirectory();
        netText = view.findViewById(R.id.txt_net);
        downloadButton = view.findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        mainLayout = view.findViewById(R.id.main);
        closeText = view.findViewById(R.id.txt_close);
        closeText.setOnClickListener(this);
        songNameText = view.findViewById(R.id.txt_songname);
        bottomLayout = view.findViewById(R.id.bottom_lay);
        playPauseButton = view.findViewById(R.id.btn_stop);
        playPauseButton.setOnClickListener(this);
        seekBar = view.findViewById(R.id.seekbar);
        // The seek bar is disabled so the user cannot drag it.
        seekBar.setEnabled(false);
        recyclerView = view.findViewById(R.id.status_recyclerview);
        retryButton = view.findViewById(R.id.btnretry_status);
        serverErrorButton = view.findViewById(R.id.btnserver_not_respond);
        progressBar = view.findViewById(R.id.progress_circular);
        bottomLayout.setVisibility(View.GONE);
        // Both links are decrypted once per view creation. A failure is only logged and leaves
        // them null.
        try {
            musicLink = getMusicLink();
            preLink = getPreLink();
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (isNetworkAvailable()) {
            // The shared list is cleared before the first page loads, so rows from an earlier
            // visit are not listed twice.
            MediaUtils.models.clear();
            loadSongs(musicLink);
        } else {
            // When offline, only the notice is shown and no fetch starts.
            netText.setVisibility(View.VISIBLE);
        }
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same MediaUtils.models list the fetch fills. Song taps come back
        // to this fragment through OnSongSelectedListener.
        adapter = new SongAdapter(activity, MediaUtils.models, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(this, layoutManager));
        retryButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                retryButton.setVisibility(View.GONE);
                // Retry loads the current page, not page 1. With page 3 the request is musicLink
                // followed by ?page=3.
                loadSongs(musicLink + "?page=" + this.page);
            }
        });
    }

    /**
     * Decrypts the musicprelink resource the same way getMusicLink decrypts musiclink, with the
     * same key.
     */
    private String getPreLink() throws Exception {
        SecretKeySpec aesKey = createAesKey();
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(getString(R.string.musicprelink), Base64.DEFAULT));
        return new String(decryptedBytes);
    }

    private SecretKeySpec createAesKey() throws Exception {
        // The key is the SHA-256 digest of the passphrase's UTF-8 bytes, so it is always 32 bytes,
        // an AES-256 key. Both link decryptions use it.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        String myBase64Key = "YOUR_AES_PASSPHRASE";
        byte[] keyBytes = myBase64Key.getBytes("UTF-8");
        sha256.update(keyBytes, 0, keyBytes.length);
        byte[] keyBytesFinal = sha256.digest();
        return new SecretKeySpec(keyBytesFinal, ALGORITHM);
    }

    private void scheduleProgressUpdate() {
        // A new runnable is made for each prepared stream and first runs one second after
        // preparation.
        progressRunnable = new ProgressRunnable(this);
        handler.postDelayed(progressRunnable, 1000);
    }

    final boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected. Each check fetches
        // the service again.
        return ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).
                getActiveNetworkInfo() != null && ((ConnectivityManager) activity.
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
    }

    private boolean checkStoragePermission() {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // If a rationale is due, the permission is requested again. Otherwise it is requested too
        // (the first time no rationale is due yet), and since the system dialog may not appear
        // after "don't ask again", the snackbar offers the app's settings page.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.message_no_storage_permission_snackbar), Snackbar.LENGTH_LONG);
            snackbar.setAction(getResources().getString(R.string.settings), view -> {
                if (activity == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                startActivity(intent);
            });
            snackbar.show();
        }

        // Returns false after any request, so the current tap is dropped and the user must tap
        // again once permission is granted.
        return false;

    }


    /**
     * Creates the app folder and its music subfolder if needed, and keeps the subfolder in
     * musicDir. Saved songs are named there as the model id plus .mp3.
     */
    private void createMusicDirectory() {
        File rootDir = FileUtils.APP_FOLDER;
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        File folder = new File(FileUtils.APP_FOLDER, MediaUtils.musicFolderName);
        this.musicDir = folder;
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }


    private void loadSongs(String link) {
        // Only links containing "http" are fetched. Any other string is ignored without notice.
        if (link.contains("http")) {
            // The spinner shows only for the first page, while the shared list is still empty.
            if (MediaUtils.models.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The result comes back through SongListCallback, which is given this fragment.
            NetworkClient.getInstance().fetch(link, new SongListCallback(this));
        }
    }


    @Override
    public void playSong(int index) {
        this.selectedIndex = index;
        // While the panel is open, a tap only updates selectedIndex, so the download button acts
        // on the last tapped song.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Without storage permission the tap does nothing beyond the request made in
        // checkStoragePermission.
        if (checkStoragePermission()) {
            // The file name is the model id plus .mp3, the same name DownloadTask writes, so a
            // finished download is found here on the next tap.
            String fileName = MediaUtils.models.get(index).getId() + ".mp3";
            File downloadedFile = new File(this.musicDir.getAbsolutePath() + "/" + fileName);
            if (downloadedFile.exists()) {
                // The same hand-off as onPostExecute: the path, name and duration go to the
                // application object, and then the editor opens with request code 101.
                MediaUtils.recordFolderName = downloadedFile.getAbsolutePath();
                AudioItem audioItem = new AudioItem();
                audioItem.setPath(downloadedFile.getAbsolutePath());
                audioItem.setName(MediaUtils.models.get(index).name);
                audioItem.setDuration(MediaUtils.models.get(index).duration);
                this.app.setAudioItem(audioItem);
                startActivityForResult(new Intent(activity, EditSongActivity.class), 101);

            } else if (isNetworkAvailable()) {

                // A fresh player is made for each preview, and the previous one is released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                bottomLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottomup);
                bottomLayout.startAnimation(animation);
                playPauseButton.setImageResource(R.drawable.btn_play);
                // The empty-string concatenation turns a null name into the text "null" instead of
                // failing.
                songNameText.setText("" + MediaUtils.models.get(index).getName());
                try {
                    mediaPlayer.setDataSource(MediaUtils.models.get(index).getUrl());
                    // The stream is prepared off the UI thread. Progress updates are scheduled
                    // only once it is prepared.
                    mediaPlayer.setOnPreparedListener(player -> scheduleProgressUpdate());
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the data source is rejected, the panel is hidden again, so taps on the
                    // list start previews once more.
                    bottomLayout.setVisibility(View.GONE);
                }
            } else {
                // There is no saved file and no network, so only the connection dialog appears.
                dialog = new Dialog(activity);
                dialog.setContentView(R.layout.connection_dialog);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();

            }

        }
    }

    private String getMusicLink() throws Exception {
        SecretKeySpec aesKey = createAesKey();
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(getString(R.string.musiclink), Base64.DEFAULT));
        return new String(decryptedBytes);
    }

    private class DownloadTask extends AsyncTask<String, String, String> {
        private String fileName;
        private ProgressDialog progressDialog;

        private DownloadTask() {
        }

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... links) {
            try {
                // The connection is opened only to read the content length. The bytes themselves
                // come from a second stream opened by url.openStream().
                URL url = new URL(links[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                int fileLength = conection.getContentLength();
                BufferedInputStream input = new BufferedInputStream(url.openStream(), 8192);
                // selectedIndex is read at download time, so the name matches the one playSong
                // looks for.
                fileName = MediaUtils.models.get(selectedIndex).getId() + ".mp3";
                StringBuilder sb = new StringBuilder();
                sb.append(musicDir.getAbsolutePath());
                sb.append("/");
                sb.append(fileName);
                // Stored in the outer field so onPostExecute can hand the file on, and so the
                // catch block can clear it to signal failure.
                downloadedPath = sb.toString();
                Log.e("shareurl", "" + downloadedPath);
                OutputStream output = new FileOutputStream(downloadedPath);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count != -1) {
                        total += count;
                        // The percentage is computed in long before narrowing. For example, 524288
                        // of 1048576 bytes gives 100 * 524288 / 1048576 = 50.
                        publishProgress("" + ((int) ((100 * total) / fileLength)));
                        Log.d("", "Progress: " + ((int) ((100 * total) / fileLength)));
                        output.write(data, 0, count);
                    } else {
                        // At end of stream the output is flushed, both streams are closed, and the
                        // success message is returned.
                        output.flush();
                        output.close();
                        input.close();
                        return "Downloaded at: " + musicDir.getAbsolutePath() + "/" + fileName;
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A partial file would later be taken for a saved song, so it is removed.
                if (fileName != null) {
                    new File(musicDir, fileName).delete();
                }
                downloadedPath = null;
                return "Something went wrong";
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the integer string passed to publishProgress.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            // The horizontal bar displays setProgress values. The dialog is not
            // cancellable, so it stays until the task ends.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String message) {
            // Runs on the UI thread after doInBackground. The dialog is dismissed and the panel
            // hidden on both success and failure.
            progressDialog.dismiss();
            bottomLayout.setVisibility(View.GONE);
            // A failed download opens nothing; its message is shown instead.
            if (downloadedPath == null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            // The same hand-off as the saved-file branch of playSong, with the downloaded path in
            // place of the existing file.
            MediaUtils.recordFolderName = downloadedPath;
            AudioItem audioItem = new AudioItem();
            audioItem.setPath(downloadedPath);
            audioItem.setName(MediaUtils.models.get(selectedIndex).name);
            audioItem.setDuration(MediaUtils.models.get(selectedIndex).duration);
            app.setAudioItem(audioItem);
            startActivityForResult(new Intent(activity, EditSongActivity.class), 101);


        }
    }
}
