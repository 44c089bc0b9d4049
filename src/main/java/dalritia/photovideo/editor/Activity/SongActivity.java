/*
 * Shows two song lists in a swipeable pager, MusicFragment2 on page 0 and MusicFragment on page 1,
 * with two tab labels that jump straight to a page. Page changes go to a SongActivityPageListener
 * built with this activity. The three text views are package-visible fields, so classes in this
 * package can reach them.
 */
package dalritia.photovideo.editor.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import JalvoMex.MusicFragment;
import JalvoMex.MusicFragment2;
import dalritia.photovideo.editor.R;

/**
 * Song picker: the online list (page 0) and the device's songs (page 1). A fragment that gets a
 * trimmed song back sets RESULT_OK and finishes this screen.
 */
public class SongActivity extends AppCompatActivity {
    TextView onlineTabText;
    TextView offlineTabText;
    TextView toolStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        toolStatusText = findViewById(R.id.txtToolStatus);
        onlineTabText = findViewById(R.id.txtOnline);
        offlineTabText = findViewById(R.id.txtOffline);
        ViewPager viewPager = findViewById(R.id.vpSongs);
        // FragmentPagerAdapter keeps each page's fragment once it is made, so getItem runs only
        // the first time a position is needed; with this behaviour only the visible page is
        // resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MusicFragment2() : new MusicFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new SongActivityPageListener(this));
        // A tab click moves the pager, which reports the change to the page listener just as a
        // swipe would.
        onlineTabText.setOnClickListener(v -> viewPager.setCurrentItem(0));
        offlineTabText.setOnClickListener(v -> viewPager.setCurrentItem(1));
    }
}
