/*
 * Shows one image of the app's shared selection at a time, with a four-column thumbnail grid in a
 * sliding panel, built the same way as the filter screen. Thumbnail clicks go to
 * ImageDrawItemClickListener. Returning with RESULT_OK for REQUEST_CODE, or resuming after a
 * pause, refreshes the grid, and onResume also reloads the preview from the current slot's path.
 * On Done with a pending change, the preview is drawn to a bitmap, cropped to its opaque area,
 * written as image_<currentIndex>.jpg in the .ImageCreator cache folder, and put back into the
 * selection. Ads follow the stored preferences read in onCreate.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.ImageSelectAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.ExpandIconView;
import dalritia.photovideo.editor.view.VerticalSlidingPanel;

public class ImageDrawActivity extends AppCompatActivity implements View.OnClickListener, VerticalSlidingPanel
        .PanelSlideListener {

    /**
     * Used with the static preview fields by refreshPreview; initViews assigns all of them, so
     * refreshPreview needs onCreate to have run.
     */
    private static MyApplication app;
    /**
     * Package-private and static, so other classes in this package can reach the preview and the
     * current slot without an instance.
     */
    @SuppressLint("StaticFieldLeak")
    static ImageView previewImage;
    static int currentIndex;

    private ImageView backButton;
    private ImageView doneButton;

    ImageSelectAdapter drawAdapter;
    private View defaultPanel;
    private VerticalSlidingPanel slidingPanel;
    private TextView countText;
    private ExpandIconView arrowIcon;

    /**
     * Set in onPause so onResume reloads only after a real return, not on the first resume.
     */
    private boolean wasPaused = false;
    private File cacheDir;
    private String savedPath;
    /**
     * Checked on Done; when true, the preview is snapshotted into the current slot, then the flag
     * is cleared.
     */
    private boolean filterChanged = false;
    /**
     * Request code whose RESULT_OK reply makes onActivityResult refresh the grid.
     */
    static final int REQUEST_CODE = 112;

    private InterstitialAd interstitialAd;

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void initViews() {
        app = MyApplication.getInstance();
        backButton = findViewById(R.id.icBack);
        doneButton = findViewById(R.id.icDone);

        slidingPanel = findViewById(R.id.draw_panel);
        // A 1920-pixel-tall display gives a 640-pixel collapsed panel (a third).
        int height = getWindowManager().getDefaultDisplay().getHeight();
        slidingPanel.setPanelHeight(height / 3);
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setDragView(findViewById(R.id.settings_pane_header_draw));
        slidingPanel.setPanelSlideListener(this);

        defaultPanel = findViewById(R.id.default_home_screen_panel_draw);
        arrowIcon = findViewById(R.id.settings_drag_arrow_draw);

        countText = findViewById(R.id.textCount);
        countText.setText(String.valueOf(app.getSelectedImages().size()));

        drawAdapter = new ImageSelectAdapter(this, "draw");
        RecyclerView rvImagesList = findViewById(R.id.rvImagesList);
        GridLayoutManager mImagesListLayoutManager;
        mImagesListLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        rvImagesList.setLayoutManager(mImagesListLayoutManager);
        rvImagesList.setItemAnimator(new DefaultItemAnimator());
        rvImagesList.setAdapter(drawAdapter);

        previewImage = findViewById(R.id.ivAllImagesdraw);
        // Reset because the static value outlives earlier instances; the first image is then
        // decoded synchronously, and an unreadable file leaves the preview empty.
        currentIndex = 0;
        Bitmap bitmap = BitmapFactory.decodeFile(app.getSelectedImages().get(0).imagePath);
        previewImage.setImageBitmap(bitmap);

        // Item clicks are handled by ImageDrawItemClickListener, which is given this activity.
        drawAdapter.setOnItemClickListener(new ImageDrawItemClickListener(this));
    }

    /**
     * Creates the app folder and the .ImageCreator cache folder when missing; a failed creation
     * surfaces as the exception caught in saveImageInCache.
     */
    private void ensureCacheDir() {
        if (!FileUtils.APP_FOLDER.exists()) {
            FileUtils.APP_FOLDER.mkdirs();
        }
        cacheDir = new File(FileUtils.APP_FOLDER, ".ImageCreator");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    /**
     * Requests a banner with the test device from R.string.samsung_test; the view is handed with
     * the layout to ImageDrawAdViewListener instead of being added here.
     */
    private void setupBannerAd() {
        LinearLayout ad = findViewById(R.id.layad);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.samsung_test))
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new ImageDrawAdViewListener(this, ad, adView));
    }



    /**
     * Only configures the ad and its listener; loadInterstitialAd has to follow before it can be
     * shown.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new ImageDrawAdLogListener(this));
        return interstitialAd;
    }

    /**
     * Saves bitmap as a quality-100 JPEG named after the current slot, e.g. slot 4 becomes
     * image_4.jpg, replacing an older file, and leaves the path in savedPath for the caller to
     * read straight afterwards.
     */
    private void saveImageInCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        ensureCacheDir();

        final String fileName = "image_" + currentIndex;
        String filePath = fileName + ".jpg";
        final File file;

        if (new File(cacheDir, filePath).exists()) {
            new File(cacheDir, filePath).delete();
        }
        file = new File(cacheDir, filePath);
        file.renameTo(file);

        // uri is only logged; uri2 is the path that gets stored.
        final String uri = "file://" + cacheDir.getAbsolutePath() + "/" + filePath;
        final String uri2 = cacheDir.getAbsolutePath() + "/" + filePath;
        savedPath = null;

        // savedPath is set before the write. When writing fails (a null bitmap included), it is the
        // slot's own path again, so the slot keeps its image.
        savedPath = uri2;
        Log.d("cache uri=", uri + " uri2" + uri2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(this, new String[]{savedPath}, new String[]{"image/jpeg"}, null);

        } catch (Exception e) {
            e.printStackTrace();
            savedPath = app.getSelectedImages().get(currentIndex).imagePath;
        }
    }


    /**
     * Resets rotation and image, then decodes the current slot's file synchronously.
     */
    public static void refreshPreview() {
        previewImage.setImageResource(0);
       previewImage.setRotation(0);

        ImageData mData = app.getSelectedImages().get(currentIndex);
        Bitmap bitmap = BitmapFactory.decodeFile(mData.imagePath);
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Captures the preview as drawn, so the saved file has the view's on-screen size cropped to
     * its content.
     */
    private void saveViewSnapshot() {
        saveImageInCache(cropTransparentBorders(captureView(previewImage)));
    }

    /**
     * Only a RESULT_OK reply to REQUEST_CODE redraws the thumbnails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            drawAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back first collapses an expanded panel; from the collapsed state it leaves without saving.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.isExpanded()) {
            slidingPanel.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Done writes any pending change into the current slot, then returns RESULT_OK, shows a loaded
     * interstitial, and finishes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icBack:
                finish();
                break;

            case R.id.icDone:
                if (filterChanged) {

                    saveViewSnapshot();
                ImageData mData = new ImageData();
                mData.setImagePath(savedPath);
                    app.setSelectedImage(currentIndex, mData);
                    drawAdapter.notifyDataSetChanged();
                    filterChanged = false;
                }

                setResult(RESULT_OK);
                showInterstitialAd();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_image);
        ensureCacheDir();
        initViews();
        bindClickListeners();

        // The banner needs the stored ad flag; the interstitial also needs the stored counter to
        // be 0 or at least MediaUtils.adInterval, otherwise interstitialAd stays null.
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            setupBannerAd();
            if (NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int)) == 0) {
                interstitialAd = createInterstitialAd();
                loadInterstitialAd();
            } else {
                if (MediaUtils.adInterval <= NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int))) {
                    interstitialAd = createInterstitialAd();
                    loadInterstitialAd();
                }
            }
        }
    }

    /**
     * Collapsing shows the default panel and turns the adapter's showAll off; expanding does the
     * reverse.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        if (defaultPanel != null) {
            defaultPanel.setVisibility(View.VISIBLE);
        }
        drawAdapter.showAll = false;
        drawAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (defaultPanel != null) {
            defaultPanel.setVisibility(View.GONE);
        }
        drawAdapter.showAll = true;
        drawAdapter.notifyDataSetChanged();
    }

    /**
     * No action is needed when the panel is anchored or shown.
     */
    @Override
    public void onPanelAnchored(View view) {

    }

    @Override
    public void onPanelShown(View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    /**
     * Besides the count and grid, this reloads the preview from the path the current slot holds
     * now, so a slot replaced while away is shown on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            countText.setText(String.valueOf(app.getSelectedImages().size()));
            drawAdapter.notifyDataSetChanged();

            ImageData mData = app.getSelectedImages().get(currentIndex);
            previewImage.setImageResource(0);
            Bitmap bitmap = BitmapFactory.decodeFile(mData.imagePath);
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Needs a non-null interstitialAd; onCreate calls it only right after createInterstitialAd.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.samsung_test))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * The arrow tracks the slide fraction; offsets of 0.005 or more show the default panel, and
     * smaller ones hide it.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (arrowIcon != null) {
            arrowIcon.setFraction(slideOffset, false);
        }
        if (slideOffset >= 0.005f) {
            if (defaultPanel != null && defaultPanel.getVisibility() != View.VISIBLE) {
                defaultPanel.setVisibility(View.VISIBLE);
            }
        } else if (defaultPanel != null && defaultPanel.getVisibility() == View.VISIBLE) {
            defaultPanel.setVisibility(View.GONE);
        }
    }



    /**
     * Draws the view into a new, initially transparent ARGB_8888 bitmap of its laid-out size; a
     * zero size makes createBitmap throw.
     */
    private Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    // Crops the bitmap to the bounds of its non-transparent pixels.
    Bitmap cropTransparentBorders(Bitmap bitmap) {
        int color;
        int alpha;
        int minX = bitmap.getWidth();
        int maxX = -1;
        int minY = bitmap.getHeight();
        int maxY = -1;

        // Visits every pixel with getPixel to find the inclusive box of pixels with any alpha.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                color = bitmap.getPixel(x, y);
                alpha = (color >> 24) & 0xff;
                if (alpha > 0) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        // Bounds that are still crossed mean no pixel had alpha, so null is returned and the save
        // falls back to the slot's own path.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent



        // The +1 turns inclusive bounds into sizes: x 0..99 and y 20..59 crop to 100 by 40 at (0,
        // 20).
        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }


}
