/*
 * Callback that AnimationAdapter calls with the tapped row's position.
 */
package JalvoMex;

/**
 * Told which animation theme was tapped, by its position in THEMES.values().
 */
public interface OnItemSelectedListener {
    void onThemeSelected(int position);
}
