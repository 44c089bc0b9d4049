/*
 * Lets the user place stickers on each of several chosen images and saves each edited image as a
 * JPEG. A horizontal image list, padded with an empty item at each end, picks the image shown in
 * the main frame. Stickers chosen from a bottom-sheet grid go into the sticker frame and are
 * tagged with that image's index, and only the current image's stickers stay visible. Before the
 * selection moves, and again on done, an image with unsaved stickers is drawn to a bitmap, trimmed
 * to its non-transparent area and written as image_<index>.jpg in a hidden temp folder. On done
 * those files are handed back to the shared application's selected-image list by index, and the
 * activity returns RESULT_OK, first showing an interstitial ad if one has loaded.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.DateAdapter;
import JalvoMex.StickerGridAdapter;
import JalvoMex.StickerView;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.Model.ItemHolder;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.Touch.StickerTouchListener;

/**
 * A single onClick switch handles clicks for back, done, add-sticker and the sheet's OK text.
 */
public class StickerImageActivity extends AppCompatActivity implements View.OnClickListener {


    private MyApplication application;
    ArrayList<ImageData> imageDataList = new ArrayList<>();
    RecyclerView imageList;
    DateAdapter adapter;
    /**
     * List position of the shown image. Item 0 is the leading empty item, so the image's own
     * index, and the frame index stored on its stickers, is selectedIndex - 1. It is 0 until the
     * first updateMainImage call.
     */
    int selectedIndex = 0;
    int listWidth;
    /**
     * With dragOffset, startOffset and scrollX, maps the list's horizontal scroll to an item as
     * round((scrollX + dragOffset - startOffset) / itemWidth). With itemWidth 200, scrollX 410 and
     * both offsets 0, that gives 2.
     */
    float itemWidth;
    float dragOffset;
    float startOffset;
    int scrollX;

    BottomSheetBehavior<View> bottomSheet;

    /**
     * The sticker now in edit mode; setSelectedSticker keeps at most one sticker in that state.
     */
    StickerView editingSticker;
    ArrayList<View> stickerViews = new ArrayList<View>();

    private ImageView backButton, doneButton, stickerPreview, addStickerButton;
    private File tempDir;

    /**
     * mainImageFrame is the frame captured when an image is saved, and it is resized to each shown
     * bitmap; stickerFrame receives every sticker view.
     */
    public FrameLayout stickerFrame, mainImageFrame;

    /**
     * Drawable ids in grid order; loadStickers fills it before the grid adapter reads it.
     */
    private ArrayList<Integer> stickerResIds = new ArrayList<Integer>();

    StickerTouchListener touchListener = new StickerImageTouchListener(this);
    /**
     * One holder per added sticker, with its view, the frame index of the image it belongs to and
     * an unsaved flag; the save and visibility loops read it.
     */
    ArrayList<ItemHolder> stickerItems = new ArrayList<ItemHolder>();


    /**
     * Must run after setContentView, since every lookup reads the inflated layout. It fills
     * stickerResIds before building the grid adapter from it, so grid position i adds
     * stickerResIds.get(i).
     */
    private void initViews() {
        mainImageFrame = findViewById(R.id.frmMainImage);
        stickerFrame = findViewById(R.id.frmSticker);
        backButton = findViewById(R.id.icBack);
        doneButton = findViewById(R.id.icDone);
        stickerPreview = findViewById(R.id.ivSticker);
        addStickerButton = findViewById(R.id.ivAddSticker);
        imageList = findViewById(R.id.rvImage);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        bottomSheet.setBottomSheetCallback(new StickerImageSheetCallback(this));
        // A collapsed sheet is hidden at start, so the sticker grid only appears once the add
        // button expands it.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        GridView gridView = findViewById(R.id.gdSticker1);
        loadStickers();
        gridView.setAdapter(new StickerGridAdapter(this, stickerResIds));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            addSticker(stickerResIds.get(position));
        });

        // A tap on the sticker frame itself clears the touch listener's selection.
        stickerFrame.setOnClickListener(v -> {
            touchListener.clearSelection();
        });
    }

    /**
     * Creates the app folder and the .StickerTemp folder under it when missing. saveImageInCache
     * calls it again before each write, so the folder is recreated if it was removed in the
     * meantime.
     */
    private void createTempDir() {
        if (!FileUtils.APP_FOLDER.exists())
            FileUtils.APP_FOLDER.mkdirs();
        tempDir = new File(FileUtils.APP_FOLDER, ".StickerTemp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * Copies the path and folder of each selected image into type-2 entries, then adds one empty
     * entry at each end. Three images give [empty, a, b, c, empty], so image k sits at list
     * position k + 1. The same empty object fills both ends.
     */
    final void buildImageList() {
        for (int i = 0; i < application.getSelectedImages().size(); i++) {
            ImageData imageData = new ImageData();
            imageData.imagePath = application.getSelectedImages().get(i).imagePath;
            imageData.folderName = application.getSelectedImages().get(i).folderName;
            imageData.setType(2);
            imageDataList.add(imageData);
        }
        ImageData emptyData = new ImageData();
        emptyData.setType(1); // 1 means empty item
        imageDataList.add(0, emptyData);
        imageDataList.add(emptyData);
    }

    /**
     * The banner request names the test device id from resources, and the listener receives both
     * the layout and the ad view.
     */
    private void loadBannerAd() {
        LinearLayout mainLayout = findViewById(R.id.layad);
        final AdView mAdView = new AdView(StickerImageActivity.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.admob_banner));
        String deviceId = getResources().getString(R.string.samsung_test);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new StickerImageAdListener(this, mainLayout, mAdView));
    }

    /**
     * Picks the list item under the scroll position, saves the outgoing image if its stickers
     * changed, then shows the new image with only its own stickers. With itemWidth 200, scrollX
     * 410 and zero offsets, round(2.05) + 1 gives position 3, which with three images is the last
     * real item.
     */
    private void updateMainImage() {
        int position = Math.round(((scrollX + dragOffset) - startOffset) / itemWidth) + 1;
        // Kept off the empty items at both ends, as scrollToNearest keeps its target.
        position = Math.max(1, Math.min(position, imageDataList.size() - 2));
        touchListener.clearSelection();
        // This loop runs before selectedIndex changes, because saveImageInCache names the file
        // from selectedIndex - 1 and the capture must still show the outgoing image. Each unsaved
        // holder on that image triggers its own capture of the same frame.
        for (int j = 0; j < stickerItems.size(); j++) {
            if (stickerItems.get(j).getFrameIndex() == selectedIndex - 1) {
                if (stickerItems.get(j).isUnsaved()) {
                    saveCurrentImage();
                    Log.i("jj", "onActivityResult: " + (selectedIndex-1));
                    stickerItems.get(j).setUnsaved(false);
                }
            }
        }
        adapter.setSelectedPosition(position);
        selectedIndex = position;

        String selectedImagePath = imageDataList.get(position).imagePath;
        // The path must decode to a bitmap, since the frame's layout size is taken from the
        // bitmap's pixel width and height.
        Bitmap mainImageBitmap = BitmapFactory.decodeFile(selectedImagePath);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainImageBitmap.getWidth(), mainImageBitmap.getHeight());
        lp.width = mainImageBitmap.getWidth();
        lp.height = mainImageBitmap.getHeight();
        mainImageFrame.setLayoutParams(lp);
        Log.i("jj", "setDateValue: w: " + mainImageBitmap.getWidth() + " h: " + mainImageBitmap.getHeight());
        Log.i("jj", "setDateValue: fw: " + mainImageFrame.getWidth() + " fh: " + mainImageFrame.getHeight());
        stickerPreview.setImageBitmap(mainImageBitmap);

        // Stickers tagged with any other frame index are set INVISIBLE, so they are neither shown
        // nor drawn while this image is edited.
        if (stickerItems.size() != 0) {
            for (int i = 0; i < stickerItems.size(); i++) {
                if (selectedIndex - 1 == stickerItems.get(i).getFrameIndex()) {
                    stickerItems.get(i).getView().setVisibility(View.VISIBLE);
                } else {
                    stickerItems.get(i).getView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The grid shows stickers in the order they are added here.
     */
    private void loadStickers() {
        stickerResIds.add(R.drawable.s1);
        stickerResIds.add(R.drawable.s2);
        stickerResIds.add(R.drawable.s3);
        stickerResIds.add(R.drawable.s4);
        stickerResIds.add(R.drawable.s5);
        stickerResIds.add(R.drawable.s6);
        stickerResIds.add(R.drawable.s7);
        stickerResIds.add(R.drawable.s8);
        stickerResIds.add(R.drawable.s9);
        stickerResIds.add(R.drawable.s10);
        stickerResIds.add(R.drawable.s11);
        stickerResIds.add(R.drawable.s29);
        stickerResIds.add(R.drawable.s30);
        stickerResIds.add(R.drawable.s12);
        stickerResIds.add(R.drawable.s13);
        stickerResIds.add(R.drawable.s14);
        stickerResIds.add(R.drawable.s15);
        stickerResIds.add(R.drawable.s16);
        stickerResIds.add(R.drawable.s17);
        stickerResIds.add(R.drawable.s18);
        stickerResIds.add(R.drawable.s19);
        stickerResIds.add(R.drawable.s20);
        stickerResIds.add(R.drawable.s21);
        stickerResIds.add(R.drawable.s22);
        stickerResIds.add(R.drawable.s23);
        stickerResIds.add(R.drawable.s24);
        stickerResIds.add(R.drawable.s25);
        stickerResIds.add(R.drawable.s26);
        stickerResIds.add(R.drawable.s27);
        stickerResIds.add(R.drawable.s28);
        stickerResIds.add(R.drawable.s29);
        stickerResIds.add(R.drawable.s30);
        stickerResIds.add(R.drawable.s31);
        stickerResIds.add(R.drawable.s32);
        stickerResIds.add(R.drawable.s33);
        stickerResIds.add(R.drawable.s34);
        stickerResIds.add(R.drawable.s35);
        stickerResIds.add(R.drawable.s36);
        stickerResIds.add(R.drawable.s37);
        stickerResIds.add(R.drawable.s38);
        stickerResIds.add(R.drawable.s39);
        stickerResIds.add(R.drawable.s40);
        stickerResIds.add(R.drawable.s41);
        stickerResIds.add(R.drawable.s42);
        stickerResIds.add(R.drawable.s43);
        stickerResIds.add(R.drawable.s44);
        stickerResIds.add(R.drawable.s45);
        stickerResIds.add(R.drawable.s46);
        stickerResIds.add(R.drawable.s47);
        stickerResIds.add(R.drawable.s48);
        stickerResIds.add(R.drawable.s49);
        stickerResIds.add(R.drawable.s50);
        stickerResIds.add(R.drawable.s51);
        stickerResIds.add(R.drawable.s52);
        stickerResIds.add(R.drawable.s53);
        stickerResIds.add(R.drawable.s54);
        stickerResIds.add(R.drawable.s55);
        stickerResIds.add(R.drawable.s56);
        stickerResIds.add(R.drawable.s57);
        stickerResIds.add(R.drawable.s58);
        stickerResIds.add(R.drawable.s59);
        stickerResIds.add(R.drawable.s60);
        stickerResIds.add(R.drawable.s61);
        stickerResIds.add(R.drawable.s62);
        stickerResIds.add(R.drawable.s63);
    }

    private InterstitialAd interstitialAd;

    /**
     * The close listener is attached before any load. loadInterstitial must then run on the
     * returned ad, or showInterstitial will never find it loaded.
     */
    private InterstitialAd createInterstitial() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new StickerImageAdCloseListener(this));
        return interstitialAd;
    }

    /**
     * Captures the main frame, trims its fully transparent border and writes the result for the
     * image at selectedIndex - 1. Callers must run it before selectedIndex moves.
     */
    final void saveCurrentImage() {
        Bitmap captureBitmap = captureView(mainImageFrame);
        Bitmap croppedBitmap = cropTransparent(captureBitmap);
        saveImageInCache(croppedBitmap);
    }

    /**
     * Order matters here: the temp folder and application are set up before the views, and
     * initViews must come before setupClickListeners, which reads the buttons and the image list
     * that it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_image);

        createTempDir();

        application = MyApplication.getInstance();

        initViews();
        setupClickListeners();

        // Ads load only when the stored ad-status flag is true. An interstitial is prepared when
        // the stored count is 0, or when MediaUtils.adInterval has reached it: with a stored 3, an
        // adInterval of 2 skips it and 3 prepares it.
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            loadBannerAd();
            if (NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int)) == 0) {
                Log.e("value0", "zero");
                interstitialAd = createInterstitial();
                loadInterstitial();
            } else {
                if (MediaUtils.adInterval <= NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int))) {
                    interstitialAd = createInterstitial();
                    loadInterstitial();
                }
            }
        }
    }

    private void setupClickListeners(){
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);
        findViewById(R.id.textSOk).setOnClickListener(this);
        setupScrollListener();
    }

    /**
     * updateMainImage runs 300 ms later on the UI thread, after onCreate has returned, so the
     * first image is chosen once the views are set up.
     */
    public void setupScrollListener() {

        if (imageList != null) {
            imageList.postDelayed(() -> updateMainImage(), 300);
        }
        imageList.getViewTreeObserver().addOnPreDrawListener(new StickerImagePreDrawListener(this));
    }


    /**
     * createInterstitial must have run first, since it sets the field this reads.
     */
    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing unless an ad was created and has finished loading, so with ads off or a slow
     * load, done simply finishes. Each show raises MediaUtils.adInterval by one, and onCreate
     * compares that value with the stored one on a later visit.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.e("totaladds", "" + MediaUtils.adInterval);
            MediaUtils.adInterval++;
            FirebaseAnalytics.getInstance(this).logEvent("Interstitial_ads", new Bundle());
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates a sticker from the drawable id, puts it in the sticker frame and tags it with
     * selectedIndex - 1. That tag makes it shown and saved only with the image now displayed.
     */
    public void addSticker(int resId) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resId);
        sticker.setOperationListener(new StickerImageViewListener(this, sticker));

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
        // addView below installs the MATCH_PARENT params built above, which replace these 200 by
        // 200 params, so the sticker view fills the frame.
        sticker.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        stickerFrame.addView(sticker, layoutParams);
        stickerItems.add(new ItemHolder(sticker, selectedIndex - 1, true, true));
        stickerViews.add(sticker);

        // The new sticker becomes the only one in edit mode.
        setSelectedSticker(sticker);
    }


    /**
     * Draws the view and its children at their current size into an ARGB_8888 bitmap. The view
     * must already be laid out, because a zero width or height makes createBitmap throw.
     */
    private Bitmap captureView(View view) {
        Bitmap captureBitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captureBitmap);
        view.draw(canvas);
        return captureBitmap;
    }

    // Lets the list helpers snap the image list to the nearest item
    static void snapToNearest(StickerImageActivity activity, RecyclerView recyclerView) {
        activity.scrollToNearest(recyclerView);
    }

    private void saveImageInCache(Bitmap capturedImage) { // this method writes the bitmap as a JPEG into the sticker temp folder
        Log.v("TAG", "saveImageInCache is called");
        createTempDir();
        // The name carries the image's index without the leading empty item. The image at list
        // position 3 is saved as image_2.jpg, and the done handler later reads 2 back from that
        // name.
        String name = "image_" + (selectedIndex - 1);
        StringBuilder customName = new StringBuilder();
        customName.append(name).append(".jpg");
        // Deleting first means saving the same image again replaces its earlier file.
        if (new File(tempDir, customName.toString()).exists()) {
            new File(tempDir, customName.toString()).delete();
        }
        File destination = new File(tempDir, customName.toString());
        destination.renameTo(destination);
        StringBuilder cacheimageuri = new StringBuilder();
        StringBuilder cacheimageuri2 = new StringBuilder();
        cacheimageuri.append("file://").append(tempDir.getAbsolutePath()).append("/").append(customName.toString());
        cacheimageuri2.append(tempDir.getAbsolutePath()).append("/").append(customName.toString());
        Log.d("cache uri=", cacheimageuri.toString() + " " + "uri2" + cacheimageuri2);
        // The stream creates the file before compress runs. A null bitmap from cropTransparent
        // therefore makes compress throw inside the try and leaves an empty file, which the done
        // handler's 1024-byte check skips. JPEG output drops the alpha channel.
        try (FileOutputStream out = new FileOutputStream(destination)) {
            capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(this,
                    new String[]{cacheimageuri2.toString()},
                    new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds the scroll to an index without the +1 used in updateMainImage, so index k lines up
     * list item k + 1. A -1 is raised to 0, and an index at or past itemCount - 2 is lowered by
     * one: with five items, 3 becomes 2, which lines up item 3, the last image.
     */
    private void scrollToNearest(RecyclerView recyclerView) {
        int position = Math.round(((scrollX + dragOffset) - startOffset) / itemWidth);
        if (position == -1) {
            position = 0;
        } else if (position >= (recyclerView.getAdapter().getItemCount() - 2)) {
            position = position - 1;
        }
        scrollToPosition(recyclerView, position);
    }

    /**
     * Scrolls by the gap between the target offset, position * itemWidth + startOffset, and the
     * current scrollX + dragOffset. At itemWidth 200, scrollX 410 and zero offsets, position 2
     * scrolls by -10. updateMainImage then runs at once, while the smooth scroll is still moving,
     * and reads scrollX as it stands.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        float offset = (position * itemWidth) + startOffset;
        float newX = (offset - dragOffset) - scrollX;
        if (newX != 0) {
            recyclerView.smoothScrollBy((int) newX, 0);
        }
        updateMainImage();
    }

    /**
     * Edit mode is turned off on the previous sticker before it is turned on for the new one, so
     * at most one sticker is ever in edit mode.
     */
    private void setSelectedSticker(StickerView sticker) {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        editingSticker = sticker;
        editingSticker.setInEdit(true);
    }

    /**
     * Finds the bounding box of every pixel with nonzero alpha by reading each pixel, so the cost
     * grows with the full bitmap area. For a 4 by 3 bitmap with visible pixels only at (1,0) and
     * (2,2), the box spans x 1 to 2 and y 0 to 2, giving a 2 by 3 crop.
     */
    Bitmap cropTransparent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Shifting the ARGB int right by 24 and masking with 255 leaves the alpha byte.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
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

        // With no visible pixel, maxX stays -1 below minX, which is how a fully transparent bitmap
        // is detected.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent
        // crop bitmap to non-transparent area and return:

        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icBack:
                finish();
                break;
            // Done first saves the shown image if it has unsaved stickers, just as a selection
            // change would, and only then reads the saved files.
            case R.id.icDone:
                touchListener.clearSelection();
                for (int j = 0; j < stickerItems.size(); j++) {
                    if (stickerItems.get(j).getFrameIndex() == selectedIndex - 1) {
                        if (stickerItems.get(j).isUnsaved()) {
                            saveCurrentImage();
                            Log.i("jj", "onActivityResult: " + selectedIndex);
                            stickerItems.get(j).setUnsaved(false);
                        }
                    }
                }
                File[] listFile;
                listFile = tempDir.listFiles();
                String imagePath;

                if (listFile != null) {
                    // Walks the temp folder's files from last to first. Files of 1024 bytes or
                    // less, such as an empty file left by a failed write, are skipped.
                    for (int i = listFile.length - 1; i >= 0; i--) {
                        imagePath = listFile[i].toString();
                        File file = new File(imagePath);
                        if (file.length() > 1024) {
                            if (file.toString().contains(".jpg")
                                    || file.toString().contains(".png")
                                    || file.toString().contains(".jpeg")) {
                                // Removing every non-digit turns image_2.jpg into 2, the frame
                                // index the file was saved under.
                                String name = file.getName().replaceAll("\\D+", "");
                                ImageData data = new ImageData();
                                data.setImagePath(imagePath);
                                // Only images given stickers on this visit take their file; the
                                // folder may still hold files of an earlier visit.
                                for (ItemHolder item : stickerItems) {
                                    if (item.getFrameIndex() == Integer.parseInt(name)) {
                                        application.setSelectedImage(item.getFrameIndex(), data);
                                        break;
                                    }
                                }
                            }
                        } else {
                            Log.i("Invalid Image", "Delete Image");
                        }
                        System.out.println(imagePath);
                    }
                } else {
                    System.out.println("Empty Folder");
                }
                // The result is set before the ad is shown and the activity finishes, so the
                // caller gets RESULT_OK whether or not an ad appears.
                setResult(RESULT_OK);
                showInterstitial();
                finish();
                break;
            case R.id.textSOk:
                // OK clears the selection and hides the sheet without saving; saving waits for a
                // selection change or done.
                touchListener.clearSelection();
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.ivAddSticker:
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }
}
