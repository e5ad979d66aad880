package com.rennoto.fotorusphotoeditor.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennoto.fotorusphotoeditor.R;

/**
 * The editor's image area. It takes the bounds of the photo that its iv_ImageView shows: as large
 * as fits in the space it is given, keeping the photo's ratio. So its layers, stickers and what
 * is rendered from it lie on the photo and not beside it.
 */
public class PhotoAreaLayout extends RelativeLayout {

    public PhotoAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ImageView photo = (ImageView) findViewById(R.id.iv_ImageView);
        Drawable shown = photo == null ? null : photo.getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        if (shown != null && shown.getIntrinsicWidth() > 0 && shown.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            float scale = Math.min(width / (float) shown.getIntrinsicWidth(), height / (float) shown.getIntrinsicHeight());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(shown.getIntrinsicWidth() * scale), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(shown.getIntrinsicHeight() * scale), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
