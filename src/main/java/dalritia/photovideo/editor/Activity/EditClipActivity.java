/*
 * Lets the user go through the shared list of selected images one at a time, zoom or rotate the
 * shown image, duplicate it, and write edited results back into that list. onCreate makes the
 * cache folder, binds views and listeners, then loads ads if a preference allows them. Tapping a
 * thumbnail first saves any pending edit of the previous image and then shows the tapped one.
 * Saving captures the drawn frame, crops its transparent margins and writes a JPEG into the cache
 * folder. The Done button saves the same way before returning RESULT_OK. currentPosition and
 * edited are the state these paths share.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.ImageSelectAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.Touch.StickerTouchListener;
import dalritia.photovideo.editor.Touch.ZoomTouchListener;
import dalritia.photovideo.editor.view.ExpandIconView;
import dalritia.photovideo.editor.view.VerticalSlidingPanel;

public class EditClipActivity extends AppCompatActivity implements View.OnClickListener, VerticalSlidingPanel.PanelSlideListener {

    /**
     * Index into app.getSelectedImages() of the image in the large view. It is static so the
     * static reloadCurrentImage can read it, and initViews resets it to 0.
     */
    private static int currentPosition;
    @SuppressLint("StaticFieldLeak")
    private static ImageView allImagesView;
    private ImageView backButton;
    private ImageView doneButton;
    private VerticalSlidingPanel slidingPanel;
    private ImageSelectAdapter clipAdapter;
    private View defaultHomePanel;
    private ExpandIconView arrowIcon;
    private TextView countLabel;
    private InterstitialAd interstitialAd;
    /**
     * Set in onPause, so onResume refreshes only when the screen comes back, not on its first
     * resume.
     */
    private boolean paused = false;
    /**
     * Set by every tool tap, including copy and toggling zoom off, and cleared after a save. It
     * decides whether the shown image is recaptured when switching images or pressing Done.
     */
    private boolean edited = false;
    /**
     * True while no ZoomTouchListener is attached. The zoom button toggles it, and switching
     * images sets it back to true.
     */
    private boolean zoomOff = true;

    private static MyApplication app;
    private FrameLayout imageFrame;
    private LinearLayout zoomLayout, copyLayout, rotateLeftLayout, rotateRightLayout;
    private ImageView zoomIcon, copyIcon, rotateLeftIcon, rotateRightIcon;
    private TextView zoomLabel, copyLabel, rotateLeftLabel, rotateRightLabel;
    /**
     * Output of saveBitmapToCache, read by the caller right after that call.
     */
    private String imagePath;
    private File cacheDir;

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (this.arrowIcon != null) {
            this.arrowIcon.setFraction(slideOffset, false);
        }
        if (slideOffset >= 0.005f) {
            if (this.defaultHomePanel != null && this.defaultHomePanel.getVisibility() != View.VISIBLE) {
                this.defaultHomePanel.setVisibility(View.VISIBLE);
            }
        } else if (this.defaultHomePanel != null && this.defaultHomePanel.getVisibility() == View.VISIBLE) {
            this.defaultHomePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (this.defaultHomePanel != null) {
            this.defaultHomePanel.setVisibility(View.GONE);
        }
        clipAdapter.showAll = true;
        clipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (this.defaultHomePanel != null) {
            this.defaultHomePanel.setVisibility(View.VISIBLE);
        }
        clipAdapter.showAll = false;
        clipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelShown(View panel) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_edit);
        createCacheDir();
        initViews();
        setClickListeners();
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            loadBannerAd();
            if (NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int)) == 0) {
                interstitialAd = createInterstitialAd();
                loadInterstitialAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int))) {
                interstitialAd = createInterstitialAd();
                loadInterstitialAd();
            }
        }
    }

    private void initViews() {
        app = MyApplication.getInstance();
        backButton = findViewById(R.id.icBack);
        doneButton = findViewById(R.id.icDone);
        slidingPanel = findViewById(R.id.edit_panel);
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The collapsed panel takes a quarter of the window height, for example 480 px on a 1920
        // px display.
        slidingPanel.setPanelHeight(windowHeight / 4);
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setDragView(findViewById(R.id.settings_pane_header));
        slidingPanel.setPanelSlideListener(this);
        defaultHomePanel = findViewById(R.id.default_home_screen_panel_edit);
        arrowIcon = findViewById(R.id.settings_drag_arrow_edit);
        countLabel = findViewById(R.id.textCount);

        // Requires a non-empty selection: get(0) below is read without a size check.
        countLabel.setText(String.valueOf(app.getSelectedImages().size()));

        clipAdapter = new ImageSelectAdapter(EditClipActivity.this, "clipedit");
        RecyclerView rvImages = findViewById(R.id.rvImagesList);
        // Thumbnails are laid out four per row.
        rvImages.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        rvImages.setItemAnimator(new DefaultItemAnimator());
        rvImages.setAdapter(clipAdapter);

        imageFrame = findViewById(R.id.frmImage1);
        allImagesView = findViewById(R.id.ivAllImages);
        zoomLayout = findViewById(R.id.llZoom);
        copyLayout = findViewById(R.id.llCopy);
        rotateLeftLayout = findViewById(R.id.llRotateLeft);
        rotateRightLayout = findViewById(R.id.llRotateRight);

        zoomIcon = findViewById(R.id.ivZoom);
        copyIcon = findViewById(R.id.ivCopy);
        rotateLeftIcon = findViewById(R.id.ivRLeft);
        rotateRightIcon = findViewById(R.id.ivRRight);

        zoomLabel = findViewById(R.id.tZoom);
        copyLabel = findViewById(R.id.tCopy);
        rotateLeftLabel = findViewById(R.id.tRLeft);
        rotateRightLabel = findViewById(R.id.tRRight);
        resetIcons();
        currentPosition = 0;
        Glide.with(this).load(app.getSelectedImages().get(0).imagePath).into(allImagesView);
        // Order matters here. The pending edit is saved under the old position before the view is
        // reset and currentPosition moves. The reset clears rotation, the touch listener, the
        // scale type and the layout params, so the next image starts unzoomed and unrotated.
        clipAdapter.setOnItemClickListener((view, clickedImage, position) -> {

            clipAdapter.setSelectedPosition(position);

            if (edited) {
                saveEditedImage();
                ImageData imageData = new ImageData();
                imageData.setImagePath(imagePath);
                app.setSelectedImage(currentPosition, imageData);
                Log.i("jj", "onActivityResult: " + currentPosition + " " + imageData.imagePath);
                clipAdapter.notifyDataSetChanged();
                edited = false;
            }

            // Clears the previous drawable before the new bitmap is decoded and set.
            allImagesView.setImageResource(0);
            allImagesView.setRotation(0);
            Bitmap bitmap = BitmapFactory.decodeFile(clickedImage.imagePath);
            allImagesView.setImageBitmap(bitmap);
            resetIcons();
            allImagesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            allImagesView.setOnTouchListener(null);

            Log.i("jj", "last pos: " + currentPosition);
            // Must stay after the save above. The save and setSelectedImage both use the old
            // currentPosition.
            currentPosition = position;
            zoomOff = true;

            // Restores MATCH_PARENT params so the view again fills imageFrame, whatever changed
            // them before.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            allImagesView.setLayoutParams(lp);
            clipAdapter.notifyDataSetChanged();
        });
    }

    private void createCacheDir() {

        // Creates the app folder first, then the .ImageCreator folder inside it. It is called again before
        // each write in case the folders were removed while the screen was open.
        if (!FileUtils.APP_FOLDER.exists())
            FileUtils.APP_FOLDER.mkdirs();
        cacheDir = new File(FileUtils.APP_FOLDER, ".ImageCreator");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The AdView is not added to adLayout here. Both are handed to BannerAdListener along with
     * this activity. The request registers the configured test device.
     */
    private void loadBannerAd() {
        LinearLayout adLayout = findViewById(R.id.layad);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.samsung_test)).build();
        adView.loadAd(adRequest);

        adView.setAdListener(new BannerAdListener(EditClipActivity.this, adLayout, adView));

    }

    /**
     * Puts every tool back to its plain icon and white label. Each tool calls this before
     * highlighting itself, so only one tool is highlighted at a time.
     */
    private void resetIcons() {
        zoomIcon.setImageResource(R.drawable.ic_zoomimage);
        copyIcon.setImageResource(R.drawable.ic_copy);
        rotateLeftIcon.setImageResource(R.drawable.ic_rleft);
        rotateRightIcon.setImageResource(R.drawable.ic_rright);

        zoomLabel.setTextColor(getResources().getColor(R.color.white));
        copyLabel.setTextColor(getResources().getColor(R.color.white));
        rotateLeftLabel.setTextColor(getResources().getColor(R.color.white));
        rotateRightLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Builds the interstitial and its listener but does not request an ad. loadInterstitialAd must
     * follow.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.admob_interstitial));
        ad.setAdListener(new EditClipAdListener(EditClipActivity.this));
        return ad;
    }

    /**
     * No-op callback handed to ZoomTouchListener; it does nothing when invoked.
     */
    StickerTouchListener zoomCallback = () -> {
    };

    /**
     * The file is named after the slot, so position 2 always writes image_2.jpg. Editing the same
     * slot again replaces the earlier file, which is deleted first. The JPEG is written at quality
     * 100 and then passed to the media scanner as image/jpeg.
     */
    private void saveBitmapToCache(Bitmap bm) {
        Log.v("TAG", "saveImageInCache is called");

        createCacheDir();
        String fileName = "image_" + currentPosition;
        String file = fileName + ".jpg";
        if (new File(cacheDir, file).exists()) {
            new File(cacheDir, file).delete();
        }
        File outFile = new File(cacheDir, file);
        outFile.renameTo(outFile);
        // fileUri is only used in the log line below.
        String fileUri = "file://" + cacheDir.getAbsolutePath() + "/" + file;
        String filePath = cacheDir.getAbsolutePath() + "/" + file;
        // imagePath is what the caller stores into the selected-images slot right after this
        // method returns. When the write fails (a null crop of an all-transparent capture
        // included), it is the slot's own path again, so the slot keeps its image.
        imagePath = null;
        imagePath = filePath;
        Log.d("cache uri=", fileUri + " uri2" + filePath);

        try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            MediaScannerConnection.scanFile(this, new String[]{imagePath},
                    new String[]{"image/jpeg"},
                    null);

        } catch (Exception e) {
            e.printStackTrace();
            imagePath = app.getSelectedImages().get(currentPosition).imagePath;
        }
    }

    /**
     * Static so other code can redraw the large view from the current slot's file. It relies on
     * initViews having set allImagesView, app and currentPosition. It resets rotation but leaves
     * any zoom listener in place.
     */
    public static void reloadCurrentImage() {
        allImagesView.setImageResource(0);
        allImagesView.setRotation(0);
        Bitmap bitmap = BitmapFactory.decodeFile(app.getSelectedImages().get(currentPosition).imagePath);
        allImagesView.setImageBitmap(bitmap);
    }

    private void saveEditedImage() {
        // Captures the whole frame as drawn, so rotation and zoom are baked in, then trims
        // transparent borders. imageFrame must be laid out with a non-zero size, which
        // Bitmap.createBitmap requires.
        saveBitmapToCache(cropToContent(captureView(imageFrame)));
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        rotateLeftLayout.setOnClickListener(this);
        rotateRightLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded panel; only a press while collapsed leaves
        // the screen.
        if (slidingPanel.isExpanded()) {
            slidingPanel.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Back finishes without saving pending edits or setting a result. Done saves them first,
        // sets RESULT_OK, shows the interstitial if one is loaded, then finishes.
        switch (view.getId()) {
            case R.id.icBack:
                finish();
                break;
            case R.id.icDone:
                if (edited) {
                    saveEditedImage();
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(imagePath);
                    app.setSelectedImage(currentPosition, imageData);
                    clipAdapter.notifyDataSetChanged();
                    edited = false;
                }
                setResult(Activity.RESULT_OK);
                showInterstitialAd();
                finish();

                break;
            case R.id.llZoom:
                edited = true;
                // Toggles pinch or drag handling on the preview and highlights the zoom tool only
                // while it is on. Tapping it again detaches the listener but leaves the current
                // view transform as it is.
                if (zoomOff) {
                    allImagesView.setOnTouchListener(new ZoomTouchListener(zoomCallback));
                    zoomOff = false;
                    resetIcons();
                    zoomIcon.setImageResource(R.drawable.ic_zoomimage_selected);
                    zoomLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    allImagesView.setOnTouchListener(null);
                    zoomOff = true;
                    resetIcons();
                    zoomIcon.setImageResource(R.drawable.ic_zoomimage);
                    zoomLabel.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.llCopy:
                edited = true;
                allImagesView.setOnTouchListener(null);
                createCacheDir();
                // The copy is named from the current list size, so with 5 images it becomes
                // image_5.jpg in the cache folder.
                String file = "image_" + app.getSelectedImages().size() + ".jpg";
                File outFile = new File(cacheDir, file);
                try {
                    // Copies the slot's file on disk, not the on-screen view, so rotation or zoom
                    // not yet saved is not in the copy.
                    copyFile(new File(app.getSelectedImages().get(currentPosition).imagePath), outFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy adds nothing.
                    break;
                }
                ImageData imageData = new ImageData();
                imageData.imagePath = outFile.getAbsolutePath();
                // Adds the copy to the shared list, then updates the count label and grid so it
                // appears right away.
                app.addImage(imageData);
                countLabel.setText(String.valueOf(app.getSelectedImages().size()));
                clipAdapter.notifyDataSetChanged();
                resetIcons();
                copyIcon.setImageResource(R.drawable.ic_copy_selected);
                copyLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.llRotateLeft:
                edited = true;
                allImagesView.setOnTouchListener(null);
                // Rotation accumulates with no wrap-around: four taps give -360, and the view shows
                // it the same as 0.
                allImagesView.setRotation(allImagesView.getRotation() - 90);
                resetIcons();
                rotateLeftIcon.setImageResource(R.drawable.ic_rleft_selected);
                rotateLeftLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.llRotateRight:
                edited = true;
                allImagesView.setOnTouchListener(null);
                // Same as rotate left but +90, so one left and one right tap cancel to 0.
                allImagesView.setRotation(allImagesView.getRotation() + 90);
                resetIcons();
                rotateRightIcon.setImageResource(R.drawable.ic_rright_selected);
                rotateRightLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up any change to the shared list made while the screen was paused.
        if (paused) {
            paused = false;
            countLabel.setText(String.valueOf(app.getSelectedImages().size()));
            clipAdapter.notifyDataSetChanged();
        }
    }

    public void loadInterstitialAd() {
        // Requires interstitialAd to be non-null. onCreate only calls this right after creating
        // it.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.e("totaladds", "" + MediaUtils.adInterval);
            // Counts each shown interstitial. onCreate compares this counter with the stored value
            // to decide whether to create the next one.
            MediaUtils.adInterval++;

            Bundle params = new Bundle();
            // Logs an analytics event with no parameters for each shown interstitial.
            FirebaseAnalytics.getInstance(this).logEvent("Interstitial_ads", params);
        }
    }

    private Bitmap captureView(View view) {
        // ARGB_8888 keeps an alpha channel, so areas the view does not paint stay at alpha 0,
        // which cropToContent depends on.
        Bitmap mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mBitmap));
        return mBitmap;
    }

    /**
     * Finds the bounding box of every pixel with non-zero alpha. For a 100x80 bitmap whose painted
     * pixels span x 10..89 and y 5..74, it returns an 80x70 crop at (10,5). If no pixel is
     * painted, top stays at height and bottom at -1, so it returns null. Each pixel is read with
     * getPixel, so time grows with width times height.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = height, bottom = -1;
        int left = width, right = -1;
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                if (((bitmap.getPixel(x, y) >> 24) & 0xFF) > 0) { // Alpha is the 25 - 32 bits
                    if (x < left)
                        left = x;
                    if (x > right)
                        right = x;
                    if (y < top)
                        top = y;
                    if (y > bottom)
                        bottom = y;
                }
            }
        }
        // Either test is enough: both bounds move together on the first painted pixel.
        if (top > bottom || left > right)
            return null;

        return Bitmap.createBitmap(bitmap, left, top, (right - left) + 1, (bottom - top) + 1);
    }


    /**
     * Creates missing parent folders and an empty destination, then copies the source bytes from
     * offset 0 through its size. A FileOutputStream replaces any old contents of the destination.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;

        try {
            sourceChannel = new FileInputStream(sourceFile).getChannel();
            destinationChannel = new FileOutputStream(destFile).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destinationChannel != null) {
                destinationChannel.close();
            }
        }
    }
}
