/*
 * Sets up the main screen: a toolbar, a tabbed pager of screen fragments titled from a string
 * array, and a result list that a toolbar search fills from a Parse query. The search view's
 * listener runs search on submit, whose background callback loads the adapter and shows the list,
 * while clearing the text hides it again. The listener reads the searchResults and searchAdapter
 * fields, so it depends on onCreate having assigned them before the menu is created.
 */
package com.valtebex.bbcenglish;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.valtebex.bbcenglish.adapter.SearchResultAdapter;
import com.valtebex.bbcenglish.utilities.Util;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Shown only after a successful search and hidden again when the search text is cleared.
     */
    RecyclerView searchResults;
    SearchResultAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The array length sets the page count and its entries label the tabs, so each title gets
        // one page.
        final String[] titles = getResources().getStringArray(R.array.screens);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 map to fixed screens and every later position falls to
                // WordsFragment; with five titles, position 4 is the words screen.
                switch (position) {
                    case 0: return new HomeFragment();
                    case 1: return new PlaylistFragment();
                    case 2: return new FavoritesFragment();
                    case 3: return new DownloadsFragment();
                    default: return new WordsFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        searchResults = findViewById(R.id.search_results);
        searchResults.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list; each successful search replaces its contents.
        searchAdapter = new SearchResultAdapter(new ArrayList<ParseObject>(), this);
        searchResults.setAdapter(searchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Surrounding spaces are trimmed, so " tea " matches titles containing "tea".
                search(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Only fully empty text hides the list; while the user types, the old results stay
                // visible until the next submit.
                if (text.isEmpty()) {
                    searchResults.setVisibility(View.GONE);
                }
                // Returning false leaves the search view's own handling of text changes in place.
                return false;
            }
        });
        return true;
    }

    /** Shows the lessons whose title contains the query over the screens. */
    void search(String query) {
        // Matches rows whose title contains the query and whose post value is in Util.getPosted,
        // newest postedDate first.
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Test");
        parseQuery.whereContains("title", query);
        parseQuery.whereContainedIn("post", Util.getPosted());
        parseQuery.orderByDescending("postedDate");
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On success the list is replaced and shown even when empty; on failure the old
                // results stay and a connection message is shown.
                if (e == null) {
                    searchAdapter.replaceWith(objects);
                    searchResults.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
