/*
 * Lets the user pick a gallery photo, decodes it into a mutable ARGB_8888 bitmap, stores it in
 * Glob.selectedImageBitmap, then opens ImageEditorActivity. The pick goes out through
 * startActivityForResult with REQUEST_PICK_IMAGE and comes back in onActivityResult, which calls
 * decode. A null result shows a toast and keeps the user on this screen. When online, the screen
 * also asks AppListJSONParser for the app list and fills a horizontal RecyclerView in
 * OnAppListReceived. Back opens ExitActivity instead of simply closing.
 */
package com.rennoto.fotorusphotoeditor.beauty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.rennoto.fotorusphotoeditor.Adapter.AppListAdapterSplash;
import com.rennoto.fotorusphotoeditor.ExitActivity;
import com.rennoto.fotorusphotoeditor.Glob;
import com.rennoto.fotorusphotoeditor.ImageEditorActivity;
import com.rennoto.fotorusphotoeditor.R;
import com.rennoto.fotorusphotoeditor.parser.AppList;
import com.rennoto.fotorusphotoeditor.parser.AppListJSONParser;
import com.rennoto.fotorusphotoeditor.parser.Utils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Start screen: picks a photo from the gallery and opens the editor with it; shows the app list.
 */
public class SelectBeautyImage extends AppCompatActivity implements AppListJSONParser.AppListListener {

    /**
     * Request code checked in onActivityResult; results arriving under any other code are ignored.
     */
    public static final int REQUEST_PICK_IMAGE = 1;

    private RecyclerView appListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_beauty_image);
        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });
        appListView = (RecyclerView) findViewById(R.id.rvAppList);
        appListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Offline, no fetch is made and the RecyclerView never gets an adapter.
        if (Utils.CheckNet(this)) {
            // The fetch runs on its own thread, and this activity is both the context and the
            // listener. The list arrives later through OnAppListReceived.
            new AppListJSONParser().SelectAllApps(this, Utils.strURLExitHalf);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (RESULT_CANCELED with null data) or a result without a URI returns
        // here, so Glob and the screen stay as they were.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = decode(data.getData());
        if (bitmap == null) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap is stored before the editor starts because it is handed over through this
        // static field; the intent carries no extras.
        Glob.selectedImageBitmap = bitmap;
        startActivity(new Intent(this, ImageEditorActivity.class));
    }

    /** Decodes the picked image as a mutable ARGB_8888 bitmap, sampled down to about the screen's size. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels. A stream that is not an
            // image leaves the size not positive, which the check below turns into null.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int max = Math.max(metrics.widthPixels, metrics.heightPixels);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more still keeps the longest side at or
            // above the screen's longest side. Example: a 4000x3000 photo on a 1080x1920 screen
            // (max 1920) gives 4000/2=2000 >= 1920, so the size becomes 2; then 4000/4=1000 < 1920
            // stops the loop, and the photo decodes at about 2000x1500.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= max) {
                options.inSampleSize *= 2;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The decoder may not honour inPreferredConfig or inMutable, so a mutable ARGB_8888
            // copy is made when either was ignored.
            if (bitmap != null && (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !bitmap.isMutable())) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to the exit screen and finishes this one, so this screen no longer sits
        // beneath it.
        startActivity(new Intent(this, ExitActivity.class));
        finish();
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appMasters) {
        // Runs on the main thread, where the parser posts it, so setting the adapter here is
        // allowed.
        appListView.setAdapter(new AppListAdapterSplash(this, appMasters));
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> appMasters) {
    }
}
