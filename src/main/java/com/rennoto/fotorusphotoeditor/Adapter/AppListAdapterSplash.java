/*
 * Binds promoted apps into a RecyclerView, where each card shows the app name and a center-cropped
 * Glide icon, and a tap opens the app's URL. onCreateViewHolder inflates a card, and its holder
 * looks up the views and attaches the click listener once. onBindViewHolder then only fills in the
 * text and image for the position.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rennoto.fotorusphotoeditor.R;
import com.rennoto.fotorusphotoeditor.parser.AppList;

import java.util.ArrayList;

public class AppListAdapterSplash extends RecyclerView.Adapter<AppListAdapterSplash.AppListViewHolder> {
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    View view;

    public AppListAdapterSplash(Context context, ArrayList<AppList> appList) {
        this.context = context;
        appLists = appList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated card is also kept in the view field, which ends up holding whichever card
        // was created most recently.
        view = layoutInflater.inflate(R.layout.list_appstore_main, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        holder.txtAppName.setText(appLists.get(position).getAppName());
        // The launcher icon shows while the app image is loading.
        Glide.with(context)
                .load(appLists.get(position)
                        .getAppImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.ivApp);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * Non-static so the click handler can read the adapter's appLists and context.
     */
    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView txtAppName;
        ImageView ivApp;
        CardView card_view;

        LinearLayout cvApp;

        public AppListViewHolder(View itemView) {
            super(itemView);

            txtAppName = (TextView) itemView.findViewById(R.id.txtName);
            ivApp = (ImageView) itemView.findViewById(R.id.imgLogo);
            card_view = (CardView) itemView.findViewById(R.id.card_view);

            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition is read at tap time, so a holder rebound to another
                        // row opens that row's URL even though the listener was attached only
                        // once.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the ACTION_VIEW intent for this
                        // URI.
                        Toast.makeText(context, "You don\'t have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
