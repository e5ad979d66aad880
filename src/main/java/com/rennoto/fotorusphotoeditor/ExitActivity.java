/*
 * Shows an exit confirmation screen with a grid of app entries beneath two buttons: yes finishes
 * the activity, no opens SelectBeautyImage and finishes this one. The grid's entries come from two
 * paths: when online, the parser fetches them and calls back OnAppListReceivedExit; when offline,
 * they come from the JSON cached in preferences under "exit_json". Both paths end in
 * setRecyclerView, which fills the shared appList and attaches a fresh adapter. A
 * NetworkChangeReceiver is registered in onResume and unregistered in onPause.
 */
package com.rennoto.fotorusphotoeditor;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rennoto.fotorusphotoeditor.Adapter.AppListAdapterBack;
import com.rennoto.fotorusphotoeditor.beauty.SelectBeautyImage;
import com.rennoto.fotorusphotoeditor.parser.AppList;
import com.rennoto.fotorusphotoeditor.parser.AppListJSONParser;
import com.rennoto.fotorusphotoeditor.parser.NetworkChangeReceiver;
import com.rennoto.fotorusphotoeditor.parser.PreferencesUtils;
import com.rennoto.fotorusphotoeditor.parser.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener{

    private static final String TAG = "logl";
    int i;
    private TextView no, yes;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on every setRecyclerView
     * call.
     */
    ArrayList<AppList> appList;
    GridView grid_list;
    private PreferencesUtils pref;
    AppListJSONParser objAppListJSONParser;
    BroadcastReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        objAppListJSONParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);
        // Must run before setNetworkdetail, because setRecyclerView uses appList and grid_list,
        // which are only assigned in bindConfirmExit.
        bindConfirmExit();
        setNetworkdetail();
    }

    private void bindConfirmExit() {
        appList = new ArrayList<>();
        grid_list = (GridView) findViewById(R.id.gvAppList);
        no = findViewById(R.id.btnNo);
        yes = findViewById(R.id.btnYes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ExitActivity.this, SelectBeautyImage.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.enter_transition, 0);

            }
        });
    }

    /**
     * The empty body stops the back key from closing this screen, so only the two buttons leave
     * it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * AppList Listener Methods
     */

    @Override
    public void OnAppListReceived(ArrayList<AppList> appMasters) {}

    /**
     * Null or empty results are ignored, so any grid already shown stays as it is. A non-empty
     * list is also kept in Utils.exitAppLists, so a later visit can show it straight away.
     */
    @Override
    public void OnAppListReceivedExit(final ArrayList<AppList> appMasters) {
        if (appMasters != null) {
            if (appMasters.size() > 0) {
                Utils.exitAppLists = appMasters;
                setRecyclerView(appMasters);
            }
        }
    }

    /**  network check */



    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and released in onPause, keeping registrations
        // paired.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));  }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }




    /**
     * When online, this requests a fresh list and shows Utils.exitAppLists at once if it already
     * holds entries. When offline, it falls back to the cached response.
     */
    public void setNetworkdetail(){

        if (Utils.CheckNet(ExitActivity.this)) {
            requestAppListExit();

            if (Utils.exitAppLists.size() > 0) {
                setRecyclerView(Utils.exitAppLists);
            } else {
                requestAppListExit();
            }

        } else {
            showMoreApps();
        }
    }

    private void showMoreApps() {
        // The cached text must be a JSON object with a "data" array. A parse error is only
        // printed, and an empty array leaves the grid unchanged.
        String strResponse = pref.getPrefString("exit_json");
        if (!TextUtils.isEmpty(strResponse)) {
            try {
                JSONObject jObject = new JSONObject(strResponse);
                JSONArray jArray = jObject.getJSONArray("data");
                if (jArray.length() != 0) {
                    ArrayList<AppList> appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    setRecyclerView(appList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void requestAppListExit() {
        objAppListJSONParser.SelectAllAppsExit(this, Utils.strURLExitHalf);
    }

    /**
     * Entries are copied into appList rather than keeping the caller's list. runOnUiThread lets
     * this run from the parser callback whatever thread that callback arrives on.
     */
    private void setRecyclerView(ArrayList<AppList> lstAppLists) {
        appList.clear();
        for (int d = 0; d < lstAppLists.size(); d++) {
            appList.add(lstAppLists.get(d));
            Log.d("size", "setRecyclerView: "+appList.size());
        }

        final AppListAdapterBack adapterApp = new AppListAdapterBack(ExitActivity.this,appList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                grid_list.setAdapter(adapterApp);
            }
        });
        grid_list.setVisibility(View.VISIBLE);
    }

}
