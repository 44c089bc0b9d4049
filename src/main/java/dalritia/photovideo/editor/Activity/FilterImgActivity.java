/*
 * Lets the user try colour effects on each image of the app's shared selection, then bakes the
 * chosen effect into a JPEG copy of that image. Picking an effect from the horizontal list changes
 * only the preview ImageView and sets filterChanged. The change is written out only when the user
 * picks another thumbnail or presses Done. At that point the preview is drawn to a bitmap, cropped
 * to its opaque area, and saved as image_<currentIndex>.jpg in the hidden cache folder. That slot
 * in MyApplication's selection is then replaced with a new ImageData. Moving the sliding panel
 * toggles the grid adapter's showAll flag and the header views, and ads are set up in onCreate
 * from stored preferences.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.EffectListAdapter;
import JalvoMex.ImageSelectAdapter;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.FilterEffects;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.ExpandIconView;
import dalritia.photovideo.editor.view.HorizontalListView;
import dalritia.photovideo.editor.view.VerticalSlidingPanel;

public class FilterImgActivity extends AppCompatActivity implements View.OnClickListener, VerticalSlidingPanel
        .PanelSlideListener {

    /**
     * Shared with the static refreshPreview, which also needs previewImage and currentIndex;
     * initViews sets all three, so refreshPreview must not run before onCreate.
     */
    private static MyApplication app;
    /**
     * Static so refreshPreview can reach it without an instance; it holds the view found by the
     * most recent initViews.
     */
    @SuppressLint("StaticFieldLeak")
    private static ImageView previewImage;
    /**
     * Index into app.getSelectedImages() of the image in the preview, and the number in its cache
     * file name. initViews sets it to 0 to match the first image it loads.
     */
    private static int currentIndex;

    private ImageView backButton;
    private ImageView doneButton;

    private ImageSelectAdapter filterAdapter;
    private View defaultPanel;
    private VerticalSlidingPanel slidingPanel;
    private TextView countText;
    private ExpandIconView arrowIcon;
    private HorizontalListView effectList;
    private EffectListAdapter effectAdapter;

    /**
     * Set by onPause and cleared in onResume, so onResume refreshes only when returning, not on
     * the first resume after onCreate.
     */
    private boolean wasPaused = false;
    /**
     * The hidden .ImageCreator folder inside FileUtils.APP_FOLDER; ensureCacheDir assigns it, and
     * every save calls ensureCacheDir again.
     */
    private File cacheDir;
    /**
     * Result of the last saveImageInCache, read right after the save by the click handlers to
     * build the replacement ImageData.
     */
    private String savedPath;
    /**
     * Drawable ids for the effect list; their count sets how many positions exist.
     */
    private ArrayList<Integer> thumbIds = new ArrayList<>();
    /**
     * Becomes true once any effect position is clicked, 0 included, and is reset after the preview
     * is saved; it decides whether switching images or pressing Done writes a new file.
     */
    private boolean filterChanged = false;
    private InterstitialAd interstitialAd;


    /**
     * Creates the app folder and its cache subfolder if they are missing; if creation fails, the
     * failure shows up as the exception caught in saveImageInCache.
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
     * Builds a banner and requests an ad, marking the device id in R.string.samsung_test as a test
     * device; the view is not added to adLayout here but handed over with it to
     * FilterImgAdViewListener.
     */
    private void setupBannerAd() {
        LinearLayout adLayout = findViewById(R.id.layad);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.samsung_test))
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new FilterImgAdViewListener(this, adLayout, adView));
    }

    private void setupFilterList() {
        // Nineteen entries (none and effects 1 to 18), all the same thumbnail; the list length
        // alone decides which positions can be clicked.
        for (int i = 0; i < 19; i++) {
            thumbIds.add(R.drawable.theme_thumb);
        }
        effectAdapter = new EffectListAdapter(this, thumbIds);
        this.effectList.setAdapter(effectAdapter);
        // Each click marks the preview as changed and highlights the item before applying the
        // effect. Position 0 calls clearEffect, and positions 1 to 18 call the applyEffect method
        // with the same number, e.g. position 7 calls applyEffect7. Nothing is written to disk
        // until saveViewSnapshot runs.
        this.effectList.setOnItemClickListener((adapterView, view, position, id) -> {
            filterChanged=true;
            effectAdapter.setSelection(position);
            effectAdapter.notifyDataSetChanged();
            if (position == 0) {
                FilterEffects.clearEffect(previewImage);
            } else if (position == 1) {
                FilterEffects.applyEffect1(previewImage);
            } else if (position == 2) {
                FilterEffects.applyEffect2(previewImage);
            } else if (position == 3) {
                FilterEffects.applyEffect3(previewImage);
            } else if (position == 4) {
                FilterEffects.applyEffect4(previewImage);
            } else if (position == 5) {
                FilterEffects.applyEffect5(previewImage);
            } else if (position == 6) {
                FilterEffects.applyEffect6(previewImage);
            } else if (position == 7) {
                FilterEffects.applyEffect7(previewImage);
            } else if (position == 8) {
                FilterEffects.applyEffect8(previewImage);
            } else if (position == 9) {
                FilterEffects.applyEffect9(previewImage);
            } else if (position == 10) {
                FilterEffects.applyEffect10(previewImage);
            } else if (position == 11) {
                FilterEffects.applyEffect11(previewImage);
            } else if (position == 12) {
                FilterEffects.applyEffect12(previewImage);
            } else if (position == 13) {
                FilterEffects.applyEffect13(previewImage);
            } else if (position == 14) {
                FilterEffects.applyEffect14(previewImage);
            } else if (position == 15) {
                FilterEffects.applyEffect15(previewImage);
            } else if (position == 16) {
                FilterEffects.applyEffect16(previewImage);
            } else if (position == 17) {
                FilterEffects.applyEffect17(previewImage);
            } else if (position == 18) {
                FilterEffects.applyEffect18(previewImage);
            }
        });
    }

    /**
     * Only configures the ad and its logging listener; loadInterstitialAd must follow before
     * showInterstitialAd can find it loaded.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new FilterImgAdLogListener(this));
        return interstitialAd;
    }

    /**
     * Writes bitmap as a quality-100 JPEG named after the current slot, e.g. slot 2 becomes
     * .ImageCreator/image_2.jpg, replacing any earlier file for that slot, then has the media
     * scanner index it. The result goes into savedPath rather than being returned, so callers must
     * read savedPath right after this call.
     */
    private void saveImageInCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        ensureCacheDir();

        final String baseName = "image_" + currentIndex;
        String fileName = baseName + ".jpg";
        final File file;

        if (new File(cacheDir, fileName).exists()) {
            new File(cacheDir, fileName).delete();
        }
        file = new File(cacheDir, fileName);
        file.renameTo(file);

        // uri only feeds the log line below; filePath is the value that gets stored.
        final String uri = "file://" + cacheDir.getAbsolutePath() + "/" + fileName;
        final String filePath = cacheDir.getAbsolutePath() + "/" + fileName;
        savedPath = null;

        // savedPath is set before the write. When writing fails (a null bitmap from an
        // all-transparent capture included), it is the slot's own path again, so the slot keeps its
        // image.
        savedPath = filePath;
        Log.d("cache uri=", uri + " uri2" + filePath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Reached only after compress and close succeed, so the scanner indexes a complete
            // file.
            MediaScannerConnection.scanFile(this, new String[]{savedPath}, new String[]{"image/jpeg"}, null);

        } catch (Exception e) {
            e.printStackTrace();
            savedPath = app.getSelectedImages().get(currentIndex).imagePath;
        }
    }

    /**
     * Clears the preview's image and rotation, then decodes the current slot's file synchronously
     * on the calling thread.
     */
    public static void refreshPreview() {
        previewImage.setImageResource(0);
        previewImage.setRotation(0);

        ImageData mData = app.getSelectedImages().get(currentIndex);
        // decodeFile returns null for an unreadable path, which leaves the preview empty.
        Bitmap bitmap = BitmapFactory.decodeFile(mData.imagePath);
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Saves what the preview shows, effect included, instead of reprocessing the source file, so
     * the output has the view's on-screen size cropped to its content, not the original
     * resolution.
     */
    private void saveViewSnapshot() {
        saveImageInCache(cropTransparentBorders(captureView(previewImage)));
    }

    @Override
    public void onBackPressed() {
        // A first Back collapses an expanded panel; only Back from the collapsed state leaves the
        // activity, and a pending effect is not saved on that path.
        if (slidingPanel.isExpanded()) {
            slidingPanel.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void initViews() {
        app = MyApplication.getInstance();
        backButton = findViewById(R.id.icBack);
        doneButton = findViewById(R.id.icDone);

        slidingPanel = findViewById(R.id.filter_panel);
        // A 1920-pixel-tall display gives a 480-pixel collapsed panel (a quarter).
        int height = getWindowManager().getDefaultDisplay().getHeight();
        slidingPanel.setPanelHeight(height / 4);
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setDragView(findViewById(R.id.settings_pane_header_filter));
        slidingPanel.setPanelSlideListener(this);

        defaultPanel = findViewById(R.id.default_home_screen_panel_filter);
        arrowIcon = findViewById(R.id.settings_drag_arrow_filter);

        countText = findViewById(R.id.textCount);
        countText.setText(String.valueOf(app.getSelectedImages().size()));

        filterAdapter = new ImageSelectAdapter(this, "filter");
        RecyclerView rvImagesList = findViewById(R.id.rvImagesList);
        // Four-column thumbnail grid over the shared selection.
        rvImagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        rvImagesList.setItemAnimator(new DefaultItemAnimator());
        rvImagesList.setAdapter(filterAdapter);

        effectList = findViewById(R.id.hlvEffect);
        setupFilterList();

        previewImage = findViewById(R.id.ivAllImagesFilter);
        // Reset here because the static value outlives earlier instances of this activity.
        currentIndex = 0;
        // The first image loads through Glide; later switches and refreshPreview decode
        // synchronously with BitmapFactory.
        Glide.with(this)
                .load(app.getSelectedImages().get(0).imagePath)
                .into(previewImage);

        // Order matters here: the pending effect is saved under the old currentIndex before
        // currentIndex moves to pos, so the snapshot lands in the slot it was made from. For
        // example, editing slot 0 and tapping slot 3 writes image_0.jpg, points slot 0 at it, then
        // shows slot 3.
        filterAdapter.setOnItemClickListener((view, clickedImage, pos) -> {
            filterAdapter.setSelectedPosition(pos);

            if (filterChanged) {
                saveViewSnapshot();
            ImageData imageData = new ImageData();
            imageData.setImagePath(savedPath);
                app.setSelectedImage(currentIndex, imageData);
                Log.i("jj", "onActivityResult: "+currentIndex+" "+imageData.imagePath);
                filterChanged = false;
            }

            previewImage.setImageResource(0);
            // The same reset that effect position 0 performs, run before the newly picked image is
            // shown.
            FilterEffects.clearEffect(previewImage);

            // clickedImage here is the clicked item, not the one just saved.
            Bitmap bitmap = BitmapFactory.decodeFile(clickedImage.imagePath);
            previewImage.setImageBitmap(bitmap);
            Log.i("jj", "last pos: "+currentIndex);
            currentIndex = pos;
            // Redraws the grid so the new selection and any replaced slot path are shown.
            filterAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Back leaves without saving. Done saves a pending effect for the current slot the same way an
     * image switch does, returns RESULT_OK, shows the interstitial if one is loaded, and finishes.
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
                    filterAdapter.notifyDataSetChanged();
                    filterChanged = false;
                }
                setResult(RESULT_OK);
                showInterstitialAd();
                finish();
                break;
        }
    }


    /**
     * ensureCacheDir runs before initViews, and initViews must come before bindClickListeners,
     * which uses the buttons it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_image);
        ensureCacheDir();
        initViews();
        bindClickListeners();

        // Ads appear only when the stored ad-status flag is true. An interstitial is created and
        // loaded when the stored counter is 0 or has reached MediaUtils.adInterval. For example,
        // if adInterval were 3, stored values 1 and 2 load none, while 0 or 3 do. With none
        // created, interstitialAd stays null and showInterstitialAd does nothing.
        if(NewyearPrefs.loadBoolean(getApplicationContext(),getString(R.string.newyear_ad_status))) {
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
     * Collapsing shows the default header panel and sets the adapter's showAll to false;
     * onPanelExpanded does the reverse.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        if (defaultPanel != null) {
            defaultPanel.setVisibility(View.VISIBLE);
        }
        filterAdapter.showAll = false;
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (defaultPanel != null) {
            defaultPanel.setVisibility(View.GONE);
        }
        filterAdapter.showAll = true;
        filterAdapter.notifyDataSetChanged();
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
     * Refreshes the count and grid after a return from pause, since the shared selection may have
     * changed meanwhile; the preview itself is not reloaded here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            countText.setText(String.valueOf(app.getSelectedImages().size()));
            filterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Needs interstitialAd to be non-null; onCreate calls it only right after
     * createInterstitialAd.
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
     * The arrow follows the slide fraction. The default panel is visible at offsets of 0.005 or
     * more and hidden below that, e.g. 0.004 hides it and 0.3 shows it.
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
     * Draws the view into a new ARGB_8888 bitmap of its current size; pixels the view does not
     * paint stay fully transparent for cropTransparentBorders to remove. The view must be laid out
     * first, since a zero width or height makes createBitmap throw.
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

        // Calls getPixel for every pixel, so the cost grows with width times height.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                color = bitmap.getPixel(x, y);
                // The top byte of the ARGB int; any alpha above 0 counts as content.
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

        // minX starts at the width and maxX at -1, so they stay crossed when no pixel has any
        // alpha, which marks a fully transparent bitmap.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent



        // The bounds are inclusive, hence the +1: opaque pixels spanning x 10..89 and y 5..44 give
        // a crop at (10, 5) sized 80 by 40.
        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);

    }

}
