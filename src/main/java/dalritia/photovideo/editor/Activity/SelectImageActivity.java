/*
 * onCreate records where the preview's existing photos end, builds the device photo grid and the
 * selected strip, and loads an interstitial when ads are on and the shared count is within the
 * stored limit. addImage stores each chosen photo in MyApplication and rebinds the strip. Next
 * requires three photos, then does one of three things: returns to the preview, shows a loaded ad
 * whose close listener opens the preview, or opens the preview directly.
 */
package dalritia.photovideo.editor.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import JalvoMex.ImageSelectAdapter;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

/**
 * Lists the device's photos; a tap adds one to the app's selection, shown in the strip below, where
 * photos are removed and dragged into order. Next opens the preview (request 112), or, when the
 * preview opened this screen, returns the changed selection to it with RESULT_OK.
 */
public class SelectImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Adapter of the selected strip; addImage rebinds it after each addition.
     */
    ImageSelectAdapter selectedAdapter;
    private RecyclerView selectedList;
    private MyApplication app;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        app = MyApplication.getInstance();
        // Photos from index "Size" on are new to the preview; moves below it lower the index
        // (SelectImageTouchCallback).
        if (getIntent().getBooleanExtra("extra_from_preview", false)) {
            // Stored in a static field on MyApplication so it outlives this activity; when the
            // extra is absent it defaults to 0, which marks every photo as changed.
            MyApplication.firstChangedIndex = getIntent().getIntExtra("Size", 0);
        }
        initViews();
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            // A limit of 0 loads an ad on every visit. Otherwise ads load only while
            // MediaUtils.adInterval is at or below the limit, so with a limit of 2, loading stops
            // here once three ads have been shown.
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
        RecyclerView albumList = findViewById(R.id.rvAlbumImages);
        albumList.setLayoutManager(new GridLayoutManager(this, 3));
        albumList.setAdapter(new DeviceImageAdapter(this, loadDevicePhotos()));

        selectedAdapter = new ImageSelectAdapter(this, "select");
        selectedAdapter.showAll = true;
        selectedAdapter.setSelectedPosition(-1);
        selectedList = findViewById(R.id.rvSelectedImages);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        new ItemTouchHelper(new SelectImageTouchCallback(this)).attachToRecyclerView(selectedList);

        findViewById(R.id.btnNext).setOnClickListener(this);
    }

    /** Paths of the device's photos, newest first. */
    private ArrayList<String> loadDevicePhotos() {
        ArrayList<String> paths = new ArrayList<>();
        // Asks MediaStore for the DATA column only, ordered by DATE_ADDED descending; a null
        // cursor gives an empty list instead of an error.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column requested, and it holds the file path.
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    void addImage(String path) {
        ImageData imageData = new ImageData();
        imageData.setImagePath(path);
        app.addImage(imageData);
        // Rebinds every photo, since the remove buttons show only above three photos.
        selectedAdapter.notifyDataSetChanged();
        selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnNext) {
            return;
        }
        // The same minimum as the strip's remove buttons (ImageSelectAdapter).
        if (app.getSelectedImages().size() < 3) {
            Toast.makeText(this, R.string.select_min_images, Toast.LENGTH_SHORT).show();
            return;
        }
        // When isFromPreview is set the preview is waiting for a result; the selection is already
        // held by the app object, so no extras are needed.
        if (app.isFromPreview) {
            setResult(RESULT_OK);
            finish();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            // SelectImageAdCloseListener opens the preview when the ad closes.
            interstitialAd.show();
            // Counts the ad in the shared total that the next screen's onCreate checks against the
            // limit.
            MediaUtils.adInterval++;
            FirebaseAnalytics.getInstance(this).logEvent("Interstitial_ads", new Bundle());
        } else {
            // startActivityForResult keeps this screen under the preview, which can return to it
            // with a result.
            startActivityForResult(new Intent(this, PreviewVideoActivity.class), 112);
        }
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.admob_interstitial));
        ad.setAdListener(new SelectImageAdCloseListener(this));
        return ad;
    }

    /**
     * Only called once createInterstitialAd has set the field.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
