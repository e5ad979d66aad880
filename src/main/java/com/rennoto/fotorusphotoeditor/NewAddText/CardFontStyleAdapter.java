/*
 * Backs a grid with an array of font asset paths, drawing the same sample text in each font; each
 * item is the path string itself.
 */
package com.rennoto.fotorusphotoeditor.NewAddText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Font grid of the text dialog: one cell per font file of the assets root, showing sample text in it.
 */
public class CardFontStyleAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;

    public CardFontStyleAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled TextView when one is given, so each property below is set again on
        // every call.
        TextView cell = view == null ? new TextView(context) : (TextView) view;
        cell.setText("Abc");
        cell.setTextSize(20);
        cell.setTextColor(Color.WHITE);
        cell.setGravity(Gravity.CENTER);
        // Vertical padding is in pixels, not dp, so on denser screens the cells are shorter
        // relative to their text.
        cell.setPadding(0, 16, 0, 16);
        // The typeface is built from the asset each time a cell is bound, and a name not found in
        // the assets makes this throw.
        cell.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return cell;
    }
}
