/*
 * Feeds a list or grid of promoted apps. Each row shows an app name and a Glide-loaded icon, and
 * tapping its card opens the app's URL. getView builds a row or reuses one through the ViewHolder
 * kept in the row's tag, then binds the entry at that position from appLists.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rennoto.fotorusphotoeditor.R;
import com.rennoto.fotorusphotoeditor.parser.AppList;

import java.util.ArrayList;

public class AppListAdapterBack extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, and every name, icon and URL is read from
     * it by position.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    int width;
    private LayoutInflater inflater = null;
    private Activity activity;


    public AppListAdapterBack(Activity dAct, ArrayList<AppList> appLists) {

        activity = dAct;
        this.appLists = appLists;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return appLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AppList entry, so a caller that needs
        // the entry must index appLists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        ViewHolder holder = null;
        View row = v;

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Read on every call so a new row is a third of the screen wide; a 1080-pixel-wide screen
        // gives 360-pixel rows.
        width = dm.widthPixels;

        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.list_appstore_back, parent, false);
            // Only freshly inflated rows get these params, and reused rows keep the ones set when
            // they were created.
            row.setLayoutParams(new ViewGroup.LayoutParams(width / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new ViewHolder();
            holder.card_view1 = (CardView) row.findViewById(R.id.card_view1);
            holder.imgIcon = (ImageView) row.findViewById(R.id.imgLogo);
            holder.txtname = (TextView) row.findViewById(R.id.txtName);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();

        }
        holder.txtname.setText(appLists.get(position).getAppName());

        Glide.with(activity).load(appLists.get(position).getAppImage())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imgIcon);

        // Set again on every bind, so a recycled row opens the URL of its current position rather
        // than the one it was built for.
        holder.card_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(position).getAppUrl())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "You don\'t have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        System.gc();
        return row;
    }

    static class ViewHolder {
        TextView txtname;
        ImageView imgIcon;
        public CardView card_view1;
    }
}
