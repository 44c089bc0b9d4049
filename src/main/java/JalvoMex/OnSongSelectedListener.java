/*
 * Callback that receives the tapped online song row's position.
 */
package JalvoMex;

/**
 * A tap on an online song row.
 */
public interface OnSongSelectedListener {
    void playSong(int position);
}
