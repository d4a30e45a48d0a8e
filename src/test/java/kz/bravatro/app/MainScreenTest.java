/*
 * Robolectric tests of the main screen. Its four tabs each show one attached fragment, and the
 * action bar hides as the buildings list scrolls down and comes back at the top. News is listed
 * newest first, filtered by a type spinner and opened in NewsActivity, and an article id sent by
 * push opens once. Contacts show two offices, and an address opens a map through a geo intent.
 * shown reads the fragment in android.R.id.content, which is where each tab puts its fragment.
 */
package kz.bravatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Adapters.ArticleAdapter;
import Classes.Article;

import kz.bravatro.app.menu_fragments.BuildingsFragment;
import kz.bravatro.app.menu_fragments.ContactsFragment;
import kz.bravatro.app.menu_fragments.FavoritesFragment;
import kz.bravatro.app.menu_fragments.NewsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestCase {

    Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void tabsSwitchAndHideWhileTheBuildingsScrollDown() {
        MainActivity main = startApp();
        assertEquals(4, main.actionBar.getTabCount());
        assertEquals("Новости", main.actionBar.getTabAt(0).getText());
        assertTrue(shown(main) instanceof NewsFragment);
        Class<?>[] fragments = {NewsFragment.class, BuildingsFragment.class, FavoritesFragment.class, ContactsFragment.class};
        // Counting down from the last tab switches away from a different tab at each step and ends
        // back on news, where the app started.
        for (int i = 3; i >= 0; i--) {
            selectTabs(main, i);
            Fragment fragment = shown(main);
            assertEquals(fragments[i], fragment.getClass());
            assertFalse(fragment.isDetached());
            // A switch detaches the previous tab's fragment, so exactly one fragment stays
            // attached.
            assertEquals(1, main.getFragmentManager().getFragments().stream().filter(f -> !f.isDetached()).count());
        }

        selectTabs(main, 1);
        // The buildings list appears after the find button is clicked.
        main.findViewById(R.id.btnFind).performClick();
        ListView list = main.findViewById(android.R.id.list);
        // The app's scroll listener is read from the list's private field, so the test can report
        // the idle state itself after each scroll.
        AbsListView.OnScrollListener scrollListener = ReflectionHelpers.getField(list, "mOnScrollListener");
        idleUntil(() -> list.getChildCount() > 0);
        list.scrollListBy(300);
        idleUntil(() -> list.getFirstVisiblePosition() > 0);
        scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(main.actionBar.isShowing());
        list.scrollListBy(-300);
        idleUntil(() -> list.getFirstVisiblePosition() == 0);
        scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The test waits for the bar to come back rather than asserting at once.
        idleUntil(main.actionBar::isShowing);
    }

    @Test
    public void newsListsNewestFirstOfTheChosenTypeAndOpensAnArticle() {
        MainActivity main = startApp();
        ListView list = main.findViewById(android.R.id.list);
        // These are newest first: the article opened below is third here.
        assertEquals(Arrays.asList("Паркинг в подарок", "ЖК Речной сдан", "Скидка 10% в ЖК Речной", "Старт продаж в ЖК Северный"), titles(list));

        Spinner types = main.findViewById(R.id.spinnerType);
        assertEquals("Все", types.getItemAtPosition(0));
        assertEquals("Акции", types.getItemAtPosition(2));
        // Position 2 is a single type; position 0 is all types.
        types.setSelection(2);
        // The list is polled, not asserted at once, because the filtered rows appear after the
        // selection.
        idleUntil(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("Паркинг в подарок", "Скидка 10% в ЖК Речной"), titles(list));
        types.setSelection(0);
        idleUntil(() -> titles(list).size() == 4);

        // Articles added to a new adapter stay in the full view.
        SQLiteDatabase db = database();
        List<Article> stored = Article.getListFromDb(db, 0);
        db.close();
        ArticleAdapter more = new ArticleAdapter(main, new ArrayList<Article>(stored.subList(0, 1)));
        more.addToList(stored);
        more.showOnly(-1);
        // Worked case: one article to start plus four added, one of which is already there, gives
        // 4, not 5.
        assertEquals(4, more.getCount());

        click(list, 2);
        NewsActivity news = follow(main, NewsActivity.class);
        assertEquals("ЖК Речной сдан", text(content(news), R.id.txvTitle));
        // The date shows the day only, without the time part that stored dates carry.
        assertEquals("25.03.2015", text(content(news), R.id.txvGreyText));
        assertEquals("Государственная комиссия приняла дома ЖК Речной.", text(content(news), R.id.txvText));
    }

    @Test
    public void aPushedArticleOpensOnceTheAppIsUp() {
        // The push carries its article id in JSON under the "com.parse.Data" extra.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("com.parse.Data", "{\"article_id\": \"art-2\"}");
        MainActivity main = follow(launch(push), MainActivity.class);
        NewsActivity news = follow(main, NewsActivity.class);
        assertEquals("Скидка 10% в ЖК Речной", text(content(news), R.id.txvTitle));

        // A plain launch afterwards opens no article.
        main = startApp();
        // The push was handled on the first launch, so a later launch starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contactsShowBothOfficesAndAnAddressOpensTheMap() {
        MainActivity main = startApp();
        selectTabs(main, 3);
        assertEquals("+7 727 000 00 01", text(shown(main).getView(), R.id.txvPhone));
        assertEquals("almaty@example.org", text(shown(main).getView(), R.id.txvEmail));
        // The fields ending in 2 belong to the second office.
        assertEquals("+7 701 000 00 02", text(shown(main).getView(), R.id.txvMobile2));
        assertEquals("г. Астана, ул. Достык, 2", text(shown(main).getView(), R.id.txvAddress2));

        shown(main).getView().findViewById(R.id.txvAddress2).performClick();
        MapActivity map = follow(main, MapActivity.class);
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The coordinates appear both in the path and as the q parameter.
        assertEquals(Uri.parse("geo:51.1694,71.4491?q=51.1694,71.4491"), geo.getData());
        // MapActivity only hands the address on to a map app and closes itself.
        assertTrue(map.isFinishing());
    }
}
