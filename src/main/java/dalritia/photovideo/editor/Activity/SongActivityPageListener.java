package dalritia.photovideo.editor.Activity;

import androidx.viewpager.widget.ViewPager;

import dalritia.photovideo.editor.R;

/**
 * Keeps the two tab labels and the status text in step with the selected page.
 */
class SongActivityPageListener implements ViewPager.OnPageChangeListener {
    final SongActivity activity;

    SongActivityPageListener(SongActivity songActivity){
        this.activity = songActivity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            this.activity.hindiButtonText.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.activity.englishButtonText.setTextColor(this.activity.getResources().getColor(R.color.gray));
            this.activity.toolStatusText.setText(R.string.Online);
        }
        // A plain if rather than else-if, but the two cases never overlap.
        if (i == 1) {
            this.activity.hindiButtonText.setTextColor(this.activity.getResources().getColor(R.color.gray));
            this.activity.englishButtonText.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.activity.toolStatusText.setText(R.string.Offline);
        }
    }
}
