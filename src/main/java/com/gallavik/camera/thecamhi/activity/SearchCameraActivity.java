/*
 * Shows the UIDs returned by one LAN search in a list and returns the tapped one to the caller
 * with RESULT_OK; backing out leaves the default RESULT_CANCELED.
 */
package com.gallavik.camera.thecamhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallavik.wly.R;
import com.velrevia.sdk.VelreViaSDK;

/** Lists the cameras found on the LAN; the chosen UID is returned as extra "uid". */
public class SearchCameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_search);
        ListView list = findViewById(R.id.search_list);
        list.setEmptyView(findViewById(R.id.search_empty));
        // searchLan runs once, on the main thread, before the list appears; the list is not
        // refreshed later, and the empty view shows when the search returned nothing.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, VelreViaSDK.searchLan()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is passed on exactly as listed, without handUid normalisation.
                setResult(RESULT_OK, new Intent().putExtra("uid", (String) parent.getItemAtPosition(position)));
                finish();
            }
        });
    }
}
