/*
 * Shows clock widget designs in a vertical RecyclerView and marks each one locked or unlocked from
 * a stored count plus a resource number. Tapping an unlocked design saves its five design strings
 * to "MyPrefs", broadcasts an update to every placed ClockWidget and closes the screen. Tapping a
 * locked design only shows an info dialog. Each resume re-checks the "widgetactive" flag and shows
 * a non-cancelable hint dialog while no widget is active. Ads are driven through the AdHelper
 * singleton, and native-ad callbacks are forwarded to the adapter.
 */
package com.callanix.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.callanix.widget.adapters.DesignsArrayAdapter;
import com.callanix.widget.customComponents.ClockWidget;
import com.callanix.widget.models.DesignItem;
import com.callanix.widget.start.AdHelper;

import java.util.ArrayList;

public class AllDesignsActivity extends Activity implements DesignsArrayAdapter.OnWidgetClickListener, AdHelper.AdsListener {

    /**
     * These arrays are parallel: index i of each describes the same design, and their lengths come
     * from separate resource arrays.
     */
    String[] designFont;
    String[] designColor;
    String[] designBackgroundPrefix;
    String[] designImgPrefix;
    String[] designImgMask;

    public SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RecyclerView listView;
    DesignsArrayAdapter adapter;
    private ArrayList<DesignItem> designsList = new ArrayList<DesignItem>();
    AlertDialog dialog;

    RelativeLayout adView;

    private static NotificationManager mNotificationManager;
    private static int notificationID = 1250;

    /**
     * This clears the unlock notification (id 1250, as AlarmBroadcastReceiver posts it) each time
     * the design list is opened.
     */
    protected void cancelNotification() {

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_designs);
        cancelNotification();
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        designFont = getResources().getStringArray(R.array.designFont);
        designColor = getResources().getStringArray(R.array.designColor);
        designBackgroundPrefix = getResources().getStringArray(R.array.designBackgroundPrefix);
        designImgMask = getResources().getStringArray(R.array.designImgMask);
        designImgPrefix = getResources().getStringArray(R.array.designImgPrefix);

        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.adView));
        adView = (RelativeLayout) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        listView = (RecyclerView)findViewById(R.id.listViewDesigns);
        // Unlocked count is the stored "unlockedKey" plus a base from resources, which must parse
        // as an integer or parseInt throws. For example, a stored 2 plus a base "3" gives 5, so
        // designs 0 to 4 are unlocked and the rest are locked.
        int unlocked = sharedPreferences.getInt("unlockedKey", 0) + Integer.parseInt(getResources().getString(R.string.number_unlocked));
        int i = 0;
        // The loop runs once per designFont entry and indexes the other four arrays with the same
        // i. Any array shorter than designFont throws ArrayIndexOutOfBoundsException here.
        for (String card:designFont) {
            if (i < unlocked) {
                designsList.add(new DesignItem(this, designFont[i], designColor[i], designBackgroundPrefix[i], designImgMask[i], designImgPrefix[i], false));
            } else {
                designsList.add(new DesignItem(this, designFont[i], designColor[i], designBackgroundPrefix[i], designImgMask[i], designImgPrefix[i], true));
            }
            i++;
        }
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(AllDesignsActivity.this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new DesignsArrayAdapter(this, designsList);
        listView.setAdapter(adapter);

    }

    @Override
    public void nativeLoaded() {
        // The adapter is created only at the end of onCreate, after the ad request, so a callback
        // that arrives earlier is ignored instead of throwing.
        if (adapter != null) adapter.setNativeAds();
    }

    @Override
    public void nativeFailed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
        // This is re-read on every resume, so the hint follows the flag whenever the user returns
        // from the home screen.
        boolean widgetExist = sharedPreferences.getBoolean("widgetactive", false);
        if (!widgetExist) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.noWidget))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .show();
        } else if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {

        // Dismissing before pausing keeps a showing dialog from outliving the activity's window.
        if (dialog != null && dialog.isShowing()){

            dialog.dismiss();
        }
        super.onPause();
    }
    public void updateWidget() {
        Intent intent = new Intent(this, ClockWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // This collects the ids of all placed ClockWidget instances. With none placed, the array
        // is empty and the broadcast still goes out, but it targets nothing.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(),ClockWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // The interstitial request is made before super.onBackPressed finishes the activity.
        AdHelper.getInstance(this).showInterstitalForActionName("onBack");
        super.onBackPressed();
    }

    @Override
    public void onWidgetClick(int position) {
        if (designsList.get(position).isLocked){
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.newDesignsInfo))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        } else {
            // The widget side must read these exact keys. Note that "designColorMaxPrefix" holds
            // the design's image mask value.
            editor.putString("fontName", designsList.get(position).designFont);
            editor.putString("designColor", designsList.get(position).designColor);
            editor.putString("designBGPrefix", designsList.get(position).designBackgroundPrefix);
            editor.putString("designColorMaxPrefix", designsList.get(position).designImgMask);
            editor.putString("designIMGPrefix", designsList.get(position).designImgPrefix);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. That is why the update broadcast right after can already see the new
            // values in this process.
            editor.apply();

            updateWidget();
            AdHelper.getInstance(this).showInterstitalForActionName("onSet");
            // The screen closes right after the interstitial request, so the user returns to
            // wherever they came from.
            finish();
        }
    }

}
