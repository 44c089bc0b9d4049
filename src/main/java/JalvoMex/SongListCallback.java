/*
 * onResponse parses a page, appends each song to the shared MediaUtils.models list and refreshes
 * the fragment's adapter, which shows that list. Any JSON error goes through onFailure(-1), so the
 * progress bar, retry button and error notice are set the same way as for a network failure.
 */
package JalvoMex;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.AudioItem;

/**
 * Answer to one page of the song list: a JSON array of {id, name, url, duration (ms)}. The songs
 * are appended to MediaUtils.models. A failed fetch shows the retry button; when the server
 * answered with an error or an unreadable page, the "server not responding" notice too.
 */
public class SongListCallback {
    private final MusicFragment2 fragment;

    public SongListCallback(MusicFragment2 fragment) {
        this.fragment = fragment;
    }

    void onResponse(String body) {
        try {
            JSONArray songs = new JSONArray(body);
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                AudioItem item = new AudioItem();
                // getLong and getString throw when id, name or url is missing, which ends the loop
                // at that song; songs appended before it stay in the list.
                item.id = song.getLong("id");
                item.name = song.getString("name");
                item.url = song.getString("url");
                // optLong gives 0 when duration is absent or not a number, so such a song shows a
                // zero length instead of failing the page.
                item.duration = song.optLong("duration");
                MediaUtils.models.add(item);
            }
        } catch (JSONException e) {
            // -1 is non-zero, so the server-error notice is shown as well as the retry button.
            onFailure(-1);
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        // Hides an error notice that an earlier failed page may have left visible.
        fragment.serverErrorButton.setVisibility(View.GONE);
        fragment.adapter.notifyDataSetChanged();
    }

    /** code: the server's HTTP status, -1 for an unreadable page, 0 when it could not be reached. */
    void onFailure(int code) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.retryButton.setVisibility(View.VISIBLE);
        // Only an unreachable server (0) leaves the error notice hidden; any HTTP status, or -1,
        // shows it.
        if (code != 0) {
            fragment.serverErrorButton.setVisibility(View.VISIBLE);
        }
    }
}
