/*
 * Robolectric tests of search. A query typed into the main screen's SearchView reaches
 * SearchActivity as ACTION_SEARCH, and matching buildings and news are listed under the headers
 * "Объекты" and "Новости", with each result opening its building or article. A query with no match
 * shows the search empty text, and a new intent to an open screen runs its query again. A
 * submitted query is kept in SearchSuggestionProvider as a recent suggestion.
 */
package kz.bravatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class SearchTest extends AppTestCase {

    /** Types the query into the main screen's search entry and follows it into SearchActivity. */
    SearchActivity search(String query) {
        MainActivity main = startApp();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(query, true);
        SearchActivity search = follow(main, SearchActivity.class);
        assertEquals(Intent.ACTION_SEARCH, search.getIntent().getAction());
        return search;
    }

    @Test
    public void aQueryListsMatchingBuildingsAndNewsUnderHeadersAndOpensThem() {
        SearchActivity search = search("речн");
        ListView list = search.getListView();
        // Headers count as rows, so the building is at 1 and the articles at 3 and 4. The
        // lowercase query still matches, and the articles come in another order than on the news
        // tab.
        assertEquals(Arrays.asList("Объекты", "ЖК Речной", "Новости", "Скидка 10% в ЖК Речной", "ЖК Речной сдан"), titles(list));

        click(list, 1);
        BuildingActivity building = follow(search, BuildingActivity.class);
        assertEquals("ЖК Речной", building.getActionBar().getTitle());
        click(list, 4);
        NewsActivity news = follow(search, NewsActivity.class);
        assertEquals("ЖК Речной сдан", text(content(news), R.id.txvTitle));

        ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "нет такого")).setup();
        assertTrue(again.get().getListView().getEmptyView().isShown());
        assertEquals(search.getString(R.string.search_empty_list), text(again.get().getListView().getEmptyView(), R.id.emptyText));
        // A new query reaches the open screen too.
        again.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "орбит"));
        // A group with no match gets no header: no article matches this query, so "Новости" is
        // absent.
        assertEquals(Arrays.asList("Объекты", "БЦ Орбита"), titles(again.get().getListView()));
    }

    @Test
    public void theQueryIsKeptAsARecentSuggestion() {
        SearchActivity search = search("Столичный");
        Uri suggestions = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        idleUntil(() -> {
            // The typed prefix goes in as the selection argument, and the first row must be the
            // full saved query.
            try (Cursor cursor = search.getContentResolver().query(suggestions, null, " ?", new String[]{"Стол"}, null)) {
                return cursor.moveToFirst()
                        && cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)).equals("Столичный");
            }
        });
    }
}
