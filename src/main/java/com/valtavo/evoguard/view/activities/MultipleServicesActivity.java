/*
 * Shows the user's services in a single-column list built by ServicesAdapter, then focuses the
 * first row once the list is laid out. Orientation follows screen size. While any view has focus,
 * directional, enter and back keys bypass the activity's default key handling.
 */
package com.valtavo.evoguard.view.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.view.adapter.ServicesAdapter;

public class MultipleServicesActivity extends AppCompatActivity {

    Context context;
    ServicesAdapter adapter;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_services);
        recyclerView = findViewById(R.id.recycler_view);

        // Large screens are locked to landscape and all others to portrait.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Any exception during list setup is swallowed, which leaves the screen without a list
        // instead of crashing.
        try {
            Utils.setStatusColor(this);
            recyclerViewLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(recyclerViewLayoutManager);

            adapter = new ServicesAdapter(this);
            recyclerView.setAdapter(adapter);
            // Give focus to the first item once the list is laid out
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // This runs from a post, after the first layout pass, when child 0 exists. It
                    // is skipped when the adapter has no items.
                    if (recyclerView != null) {
                        if (adapter != null) {
                            if (adapter.getItemCount() > 0) {
                                recyclerView.getChildAt(0).requestFocus();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a view has focus, these keys return false without calling super, so the activity
        // reports them as unhandled and skips its default handling. With nothing focused, or for
        // any other key, normal handling applies.
        if (getCurrentFocus() != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_UNKNOWN:
                case KeyEvent.KEYCODE_SOFT_LEFT:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
