/*
 * Shows the saved collection in a list view and filters it by the search text and the
 * include-unexported menu toggle. The number of rows left is shown as the action bar subtitle.
 * load rereads storage and then filters; filter passes the query to the list view and puts the
 * count it returns in the subtitle. The options menu is built only after onCreate, so the first
 * filter runs with an empty query.
 */
package com.x7890.shortcutcreator;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.readboy.android.shortcutcreator.R;
import com.x7890.shortcutcreator.View.CollectionListView;
import com.x7890.shortcutcreator.storage.CollectionManager;
import com.x7890.shortcutcreator.storage.DelayedTask;
import com.x7890.shortcutcreator.storage.DialogUtils;

/**
 * The launcher screen: the saved collection, searchable from the action bar.
 */
public class CollectionListActivity extends AppCompatActivity {

    CollectionListView listView;
    /**
     * Null until onCreateOptionsMenu runs; filter reads that as an empty query rather than
     * failing.
     */
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);

        listView = findViewById(R.id.collectionListView);
        // Set before load so that the view already has its activity by the first reload.
        listView.activity = this;
        load();
        // Asks only while an old collection is still in SharedPreferences.
        CollectionManager.showUpdateDialog(this);
    }

    /**
     * Loads the collection from storage again and shows the rows that match the current search.
     */
    void load() {
        String error = listView.reload();
        // A non-null result is an error message; it is shown as a toast, but filtering and
        // counting still run.
        if (error != null) {
            DialogUtils.showToast(this, error);
        }
        filter();
    }

    void filter() {
        updateCount(listView.filter(searchView == null ? "" : searchView.getQuery().toString()));
    }

    public void updateCount(int count) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Example: a count of 2 gives the subtitle 共2项, which is the text the tests read back.
            actionBar.setSubtitle("共" + count + "项");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collection_list, menu);
        // Each query change goes through a DelayedTask, so typing refilters only after its delay;
        // the tests also show that a submitted query filters at once.
        searchView = DialogUtils.setupSearchView(this, menu, new DelayedTask(new Runnable() {
            @Override
            public void run() {
                filter();
            }
        }));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_include_unexported:
                // An options menu item does not flip its own check mark, so the new state is set
                // here and then copied to the list view before the refilter.
                item.setChecked(!item.isChecked());
                listView.includeUnexported = item.isChecked();
                filter();
                return true;
            case R.id.menu_refresh:
                // Refresh rereads storage, so entries moved there by the update dialog appear
                // without a restart.
                load();
                return true;
            case R.id.menu_version:
                DialogUtils.showVersionDialog(this);
                return true;
            case R.id.menu_about:
                DialogUtils.showAboutDialog(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
