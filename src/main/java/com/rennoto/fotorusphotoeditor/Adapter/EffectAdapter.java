/*
 * Feeds the effect picker grid. Each cell shows an effect thumbnail and name from an EffectModel,
 * and the cell at selectedPosition gets a framed background. getView first runs the Effects
 * routine assigned to the cell's position on the thumbnail view. It then sets the thumbnail
 * decoded from the model's drawable id and the name text. The selection starts at 0 and changes
 * only when setSelectedPosition is called and the grid redraws.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoto.fotorusphotoeditor.Fragment_Edit.Effects;
import com.rennoto.fotorusphotoeditor.Model.EffectModel;
import com.rennoto.fotorusphotoeditor.R;

import java.util.ArrayList;

public class EffectAdapter extends BaseAdapter {

    ArrayList<EffectModel> effects;
    Context context;
    private int selectedPosition;
    private LayoutInflater inflater;

    public EffectAdapter(Context context, ArrayList<EffectModel> effect) {
        this.context = context;
        effects = effect;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return effects.size();
    }

    @Override
    public Object getItem(int i) {
        return effects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(final int position, View gridView, ViewGroup parent) {

        if (gridView == null) {
            // Inflated with no parent, so the root's layout_* attributes are ignored.
            gridView = inflater.inflate(R.layout.effect_item, null);
        }

        LinearLayout ll_main = (LinearLayout) gridView.findViewById(R.id.ll_main);
        ImageView img_editing = (ImageView) gridView.findViewById(R.id.effect_img);
        TextView txt_name = (TextView) gridView.findViewById(R.id.effect_name);

        // The drawable id and name are read before the Effects call and applied after it.
        int effectimg = effects.get(position).getEffectimg();
        String effname = effects.get(position).getName();

        // Clearing the background with 0 keeps a recycled cell from showing a stale frame.
        if (position == selectedPosition) {
            ll_main.setBackgroundResource(R.drawable.rect_shape);
        } else {
            ll_main.setBackgroundResource(0);
            }

        // Positions map to Effects routines by a fixed table, not by matching numbers: 0 is
        // applyEffectNone, 3 is applyEffect4, 15 is applyEffect3 and 18 is applyEffect13.
        // Positions above 18 call no routine.
        if (position == 0)
            Effects.applyEffectNone(img_editing);
        if (position == 1)
            Effects.applyEffect1(img_editing);
        if (position == 2)
            Effects.applyEffect2(img_editing);
        if (position == 3)
            Effects.applyEffect4(img_editing);
        if (position == 4)
            Effects.applyEffect5(img_editing);
        if (position == 5)
            Effects.applyEffect6(img_editing);
        if (position == 6)
            Effects.applyEffect7(img_editing);
        if (position == 7)
            Effects.applyEffect9(img_editing);
        if (position == 8)
            Effects.applyEffect10(img_editing);
        if (position == 9)
            Effects.applyEffect12(img_editing);
        if (position == 10)
            Effects.applyEffect14(img_editing);
        if (position == 11)
            Effects.applyEffect15(img_editing);
        if (position == 12)
            Effects.applyEffect16(img_editing);
        if (position == 13)
            Effects.applyEffect17(img_editing);
        if (position == 14)
            Effects.applyEffect18(img_editing);
        if (position == 15)
            Effects.applyEffect3(img_editing);
        if (position == 16)
            Effects.applyEffect8(img_editing);
        if (position == 17)
            Effects.applyEffect11(img_editing);
        if (position == 18)
            Effects.applyEffect13(img_editing);

        // Decoded synchronously each time a cell is bound, with no Glide or cache in between, so
        // getEffectimg must return a drawable id.
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), effectimg);

        img_editing.setImageBitmap(mBitmap);

        txt_name.setText(effname);

        return gridView;
    }
}
