/*
 * Hosts the main screen's four action-bar tabs, each backed by a fragment that its TabListener
 * creates on first selection and then attaches or detaches. onCreate builds the tabs, then
 * restores the saved tab or, on a fresh start only, opens an article named by a stored push id.
 * The options menu holds a SearchView that starts SearchActivity, and the home arrow returns to
 * the buildings tab and shows its filter.
 */
package kz.bravatro.app;

import Classes.Article;
import Classes.FlurryActivity;

import Utils.DataBaseHelper;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import kz.bravatro.app.menu_fragments.BuildingsFragment;
import kz.bravatro.app.menu_fragments.ContactsFragment;
import kz.bravatro.app.menu_fragments.FavoritesFragment;
import kz.bravatro.app.menu_fragments.NewsFragment;

/**
 * The main screen: news, buildings, favourites and contacts as tabs of the action bar, and the
 * search in its menu. A tab's fragment is attached while the tab is chosen and detached when it
 * is left.
 */
public class MainActivity extends FlurryActivity {
    /**
     * The buildings fragment's tag, used both when it is added and when onOptionsItemSelected
     * looks it up.
     */
    static final String BUILDINGS = "buildings";
    public ActionBar actionBar;
    ActionBar.Tab buildingsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(R.string.news, "news", NewsFragment.class);
        buildingsTab = addTab(R.string.buildings, BUILDINGS, BuildingsFragment.class);
        addTab(R.string.favorites, "favorites", FavoritesFragment.class);
        addTab(R.string.contacts, "contacts", ContactsFragment.class);
        // After a restart the saved tab is restored and the pushed article is not opened again.
        if (savedInstanceState != null) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        } else {
            openPushedArticle();
        }
    }

    ActionBar.Tab addTab(int titleId, String tag, Class<? extends Fragment> fragmentClass) {
        ActionBar.Tab tab = actionBar.newTab().setText(titleId).setTabListener(new TabListener(tag, fragmentClass));
        actionBar.addTab(tab);
        return tab;
    }

    /**
     * LauncherActivity keeps the article id of a push as "articaleGuid"; that article opens once
     * the main screen is up.
     */
    void openPushedArticle() {
        // An empty string means no push article is waiting.
        String articleGuid = getApplicationContext().getSharedPreferences("Data", MODE_PRIVATE).getString("articaleGuid", "");
        if (articleGuid.equals("")) {
            return;
        }
        DataBaseHelper helper = new DataBaseHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Article article = Article.getFromDb(articleGuid, db);
        // The database is closed before NewsActivity starts; only the article's id is passed on.
        db.close();
        helper.close();
        // A push id with no matching row in the database opens nothing.
        if (article != null) {
            Intent intent = new Intent(this, NewsActivity.class);
            intent.putExtra("articleId", article.id);
            startActivity(intent);
        }
    }

    public void hideTabs() {
        actionBar.hide();
    }

    public void showTabs() {
        actionBar.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index is saved so onCreate can select it again after a restart.
        outState.putInt("tab", actionBar.getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The searchable configuration brings the recent queries as suggestions.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves text changes, such as suggestions, to the SearchView's default
                // handling.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The arrow that Find turns on: back to the buildings tab with its filter shown.
                actionBar.selectTab(buildingsTab);
                // selectTab's fragment transaction is only scheduled; running it now makes the
                // buildings fragment findable by its tag on the next line.
                getFragmentManager().executePendingTransactions();
                ((BuildingsFragment) getFragmentManager().findFragmentByTag(BUILDINGS)).showFilter();
                // The arrow is hidden again once the buildings tab is back.
                actionBar.setDisplayHomeAsUpEnabled(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class TabListener implements ActionBar.TabListener {
        String tag;
        Class<? extends Fragment> fragmentClass;
        /**
         * Null until the tab's first selection, unless a fragment under this tag survived a
         * restart.
         */
        Fragment fragment;

        TabListener(String tag, Class<? extends Fragment> fragmentClass) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            // After a restart the fragment is back already; only the chosen tab keeps it attached.
            fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached()) {
                getFragmentManager().beginTransaction().detach(fragment).commit();
            }
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment == null) {
                fragment = Fragment.instantiate(MainActivity.this, fragmentClass.getName());
                // Added under its tag, so the constructor finds the same fragment again after a
                // restart.
                ft.add(android.R.id.content, fragment, tag);
            } else {
                // Reattaching reuses the existing fragment and does not build a new one.
                ft.attach(fragment);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment != null) {
                // Detaching tears down the fragment's view but keeps the fragment, so its tab can
                // attach it again later.
                ft.detach(fragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
