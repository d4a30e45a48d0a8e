package kz.bravatro.app;

import android.app.ActionBar;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/**
 * The README's start: the data server stand-in is up (AppTestCase), the app starts as its
 * launcher icon starts it, syncs, and the main screen is printed.
 */
public class StartExample extends AppTestCase {

    @Test
    public void start() {
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = follow(launch(icon), MainActivity.class);
        System.out.println("screen: " + main.getClass().getSimpleName() + ", " + main.getTitle());
        for (int i = 0; i < main.actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = main.actionBar.getTabAt(i);
            System.out.println("screen: tab " + tab.getText() + (tab.getPosition() == main.actionBar.getSelectedNavigationIndex() ? " (shown)" : ""));
        }
        for (String title : titles((ListView) main.findViewById(android.R.id.list))) {
            System.out.println("screen:   " + title);
        }
    }
}
