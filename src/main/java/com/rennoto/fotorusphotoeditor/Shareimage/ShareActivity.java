/*
 * Builds a preview and a share button around the shared Glob fields. The preview prefers the
 * in-memory bitmap, while sharing always needs the saved file path.
 */
package com.rennoto.fotorusphotoeditor.Shareimage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.rennoto.fotorusphotoeditor.Glob;
import com.rennoto.fotorusphotoeditor.R;

import java.io.File;

/**
 * Shows the image the editors saved last (Glob.urlForShareImage) and shares that file.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView preview = (ImageView) findViewById(R.id.iv_share_image);
        if (Glob.finalEditedBitmapImage != null) {
            preview.setImageBitmap(Glob.finalEditedBitmapImage);
        } else if (Glob.urlForShareImage != null) {
            // Falls back to decoding the saved file when no bitmap is held in memory.
            preview.setImageBitmap(BitmapFactory.decodeFile(Glob.urlForShareImage));
        }
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to send without a saved path, so the tap is ignored.
                if (Glob.urlForShareImage == null) {
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // Passes a file URI, typed as JPEG, to whatever app the user picks in the chooser.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Glob.urlForShareImage)));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
