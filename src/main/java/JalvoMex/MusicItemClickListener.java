/*
 * Click listener for one row: it keeps the adapter and the row's position and passes that position
 * to onMusicSelected on every click.
 */
package JalvoMex;

import android.view.View;

/**
 * A tap on a device song row: opens that song in the trimmer.
 */
class MusicItemClickListener implements View.OnClickListener {
    private final MusicFragment.MusicAdapter adapter;
    private final int position;

    MusicItemClickListener(MusicFragment.MusicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.onMusicSelected(position);
    }
}
