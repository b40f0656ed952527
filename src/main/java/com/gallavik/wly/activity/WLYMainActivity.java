package com.gallavik.wly.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gallavik.camera.thecamhi.bean.MyCamera;
import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.R;
import com.gallavik.wly.fragment.Morefragment;
import com.gallavik.wly.utils.Async_parkinfo;
import com.gallavik.wly.utils.Constans;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.List;

/** The main screen: web tabs for the pages in Constans (for the saved uid, if any), and the More tab. */
public class WLYMainActivity extends AppCompatActivity implements View.OnClickListener {
    /** The app's database (saved cameras); deleted at logout. */
    public static final String DB_FILE = "wly.db";
    private static final String[] URLS = {Constans.MAIN_URL, Constans.HUANJINGJIANCE, Constans.NONGSHIJILU, Constans.ZJWD};
    private static final int[] TABS = {R.id.tab_home, R.id.tab_hjjc, R.id.tab_nsjl, R.id.tab_zjwd, R.id.tab_more};
    private WebView webView;
    private View more;
    private Utils utils;
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SoftApplication) getApplication()).addActivity(this);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.main_web);
        X5WebViewActivity.bind(this, webView);
        more = findViewById(R.id.main_more);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_more, Morefragment.newInstance(Constans.UPLOAD_VERSION, Constans.UPLOAD_XG_VERSION)).commit();
        }
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        utils = new Utils(this);
        selectTab(getIntent().getIntExtra("currentfragment", 0));
        refreshReceiver = new X5WebViewActivity.RefreshReceiver(webView);
        registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        String uid = utils.getFromSp("uid", "");
        if (!"".equals(uid)) {
            new Async_parkinfo(getApplicationContext(), uid, null).execute("n");
            MyCamera.loadCameraList(this);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        }
    }

    /** Saves the device's last known place under the keys the posting screens read. */
    private void saveLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            utils.saveToSp("longitude", String.valueOf(location.getLongitude()));
            utils.saveToSp("latitude", String.valueOf(location.getLatitude()));
            try {
                List<Address> found = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (!found.isEmpty()) {
                    Address a = found.get(0);
                    utils.saveToSp("province", a.getAdminArea());
                    utils.saveToSp("city", a.getLocality());
                    utils.saveToSp("district", a.getSubLocality());
                    utils.saveToSp("addr", a.getAddressLine(0));
                    utils.saveToSp("address", a.getAddressLine(0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.tab_normal));
        }
        boolean web = index < URLS.length;
        webView.setVisibility(web ? View.VISIBLE : View.GONE);
        more.setVisibility(web ? View.GONE : View.VISIBLE);
        if (web) {
            String uid = utils.getFromSp("uid", "");
            webView.loadUrl("".equals(uid) ? URLS[index] : URLS[index] + (URLS[index].contains("?") ? "&" : "?") + "uid=" + uid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
}
