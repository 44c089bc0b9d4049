/*
 * Static helpers and app-wide shared state: a font setter, a network check, and a folder scan that
 * fills the shared videoPaths list read elsewhere.
 */
package dalritia.photovideo.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import dalritia.photovideo.editor.Model.AudioItem;

public class MediaUtils {
    public static int totalCount = 0;
    public static int sessionCount = 0;
    public static int sessionLimit = 0;
    public static int maxCount = 0;
    public static ArrayList<String> videoPaths = new ArrayList<>();
    public static String DEVELOPER_URL="https://play.google.com/store/apps/developer?id=Demo+Studio";
    public static String MORE_APPS_URL="http://moreapps.example/";
    public static String selectedPath = "";
    public static final String SHARE_MESSAGE = "Hey, Valentine Photo Video Maker  have amazing feature for Creating Video.:- ";
    /**
     * Threshold that MyCreationAdListener compares with the stored ad count to decide whether to
     * load another ad.
     */
    public static int adInterval=1;
    public static ArrayList<AudioItem> models = new ArrayList<>();
    public static String recordFolderName="record";
    public static String musicFolderName="Music";
    public static void applyRobotoFont(Activity activity, TextView textView) {
        // The font is loaded from assets again on every call; the path must match the asset name
        // exactly.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ROBOTO-MEDIUM.TTF");
        textView.setTypeface(typeface);
    }


    /*Check Is Interenet Connected*/
    public static Boolean isNetworkConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        // No active network gives null, which is reported as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Appends the paths of video files in dirName to videoPaths, walking the listing from last
     * entry to first; the list is not cleared here, so scanning twice adds the same paths again.
     */
    public static void scanVideos(File dirName) {
        File[] fileList = dirName.listFiles();
        //Directory check
        if(fileList!=null){
            for (int i = fileList.length - 1; i >= 0; i--) {
                String videoPath = fileList[i].toString();
                File file = new File(videoPath);
                long len = file.length();
                Log.d(len + "", len + "");
                // Files of 1024 bytes or less, including missing ones whose length reads as 0, are
                // skipped: a 500-byte clip.mp4 is left out.
                if (len > 1024) {
                    // This is a substring test, not a suffix test, so a 2 MB a.mp4.tmp is also
                    // added.
                    if (file.toString().contains(".mp4")) {
                        videoPaths.add(videoPath);
                    }
                } else {
                    Log.i("Invalid Video", "Delete Video");
                }
                System.out.println(videoPath);
            }
        }
        else
        {
            System.out.println("Empty Folder");
        }

    }
}
