/*
 * Supplies the swatches of a brush color picker. Each cell is an icon tinted with one of fifteen
 * color resources picked by position, and the selected cell gets a framed background. The caller
 * sets the selection through setSelectedPosition and must refresh the list itself, because getView
 * reads selectedPosition only when cells are redrawn.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennoto.fotorusphotoeditor.R;

import java.util.ArrayList;

public class BrushColorAdapter extends BaseAdapter {

    /**
     * Only its size is used, for the count and for getItem; the tint in getView comes from the
     * position, not from these values.
     */
    ArrayList<Integer> colors;
    Context context;
    /**
     * Defaults to 0, so the first swatch is framed until the caller picks another.
     */
    private int selectedPosition;
    ImageView img_editing;
    private LayoutInflater inflater;
    private LinearLayout ll_main;

    public BrushColorAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        colors = stickers;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int i) {
        return colors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelectedPosition(int position) {
        // Stores the index without notifying the list, so notifyDataSetChanged must follow for the
        // frame to move.
        selectedPosition = position;

      }

    @Override
    public View getView(final int position, View gridView, ViewGroup parent) {

        if (gridView == null) {

            // Inflated without a parent, so the layout's root layout_* attributes are not applied
            // to the cell.
            gridView = inflater.inflate(R.layout.brush_color_item, null);
            }

        ll_main = (LinearLayout) gridView.findViewById(R.id.ll_main);

        img_editing = (ImageView) gridView.findViewById(R.id.img_editing);

        // Setting resource 0 in the else branch clears the frame, which matters for recycled cells
        // that were selected before.
        if (position == selectedPosition) {
            ll_main.setBackgroundResource(R.drawable.rect_shape);
        } else {
            ll_main.setBackgroundResource(0);
        }

        // Position n gets b_color_(n+1), so position 3 is tinted with b_color_4. Positions 15 and
        // above set no filter and keep whatever tint the view already had.
        if (position==0){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_1));
        }
        else if (position==1){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_2));
        }
        else if (position==2){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_3));
        }
        else if (position==3){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_4));
        }
        else if (position==4){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_5));
        }
        else if (position==5){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_6));
        }
        else if (position==6){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_7));
        }
        else if (position==7){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_8));
        }
        else if (position==8){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_9));
        }
        else if (position==9){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_10));
        }
        else if (position==10){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_11));
        }
        else if (position==11){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_12));
        }
        else if (position==12){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_13));
        }
        else if (position==13){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_14));
        }
        else if (position==14){
            img_editing.setColorFilter(context.getResources().getColor(R.color.b_color_15));
        }


        System.gc();
        return gridView;
    }
}
