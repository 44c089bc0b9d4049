/*
 * Watches the fragment's list. When the last visible row is within two rows of the end, it raises
 * the fragment's page number and fetches that page through NetworkClient, with a SongListCallback
 * bound to the fragment.
 */
package JalvoMex;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page of the online list (musicLink + "?page=N") when the list is scrolled near
 * its end. One page is asked for at a time; an empty page ends the loading.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;
    private final MusicFragment2 fragment;
    private final LinearLayoutManager layoutManager;
    private int previousTotal;
    private boolean loading;

    public EndlessScrollListener(MusicFragment2 fragment, LinearLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // loading clears only when the item count grows; a page that adds no items leaves it set,
        // so no further request is made.
        if (loading && total > previousTotal) {
            loading = false;
        }
        previousTotal = total;
        // The first page comes from initViews; nothing is asked for before it is shown.
        if (loading || total == 0 || layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD < total) {
            return;
        }
        loading = true;
        fragment.page++;
        NetworkClient.getInstance().fetch(fragment.musicLink + "?page=" + fragment.page, new SongListCallback(fragment));
    }
}
