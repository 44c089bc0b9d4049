/*
 * Keeps the two tab labels and the status text in step with the ViewPager page. Page 0 shows the
 * online tab in black, the offline tab in gray and the Online string. Page 1 does the reverse and
 * shows the Offline string, while any other position changes nothing.
 */
package dalritia.photovideo.editor.Activity;

import androidx.viewpager.widget.ViewPager;

import dalritia.photovideo.editor.R;

class SongActivityPageListener implements ViewPager.OnPageChangeListener {
    final SongActivity activity;

    SongActivityPageListener(SongActivity songActivity){
        this.activity = songActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            this.activity.onlineTabText.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.activity.offlineTabText.setTextColor(this.activity.getResources().getColor(R.color.gray));
            this.activity.toolStatusText.setText(R.string.Online);
        }
        if (position == 1) {
            this.activity.onlineTabText.setTextColor(this.activity.getResources().getColor(R.color.gray));
            this.activity.offlineTabText.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.activity.toolStatusText.setText(R.string.Offline);
        }
    }
}
