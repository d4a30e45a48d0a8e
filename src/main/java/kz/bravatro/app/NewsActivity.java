/*
 * Loads one article row by its "articleId" extra, closes the database helper as soon as the row is
 * read, then fills the title, grey text, body and image views from that object. A missing article
 * ends the screen before any view is touched. The action bar's up arrow finishes the activity.
 */
package kz.bravatro.app;

import Classes.Article;
import Classes.FlurryActivity;

import Utils.DataBaseHelper;
import Utils.FileCache;
import Utils.ImageLoader;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * One article, by the row id in the "articleId" extra: its name, date, image and text.
 */
public class NewsActivity extends FlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 is the fallback when the extra is absent; whatever row that finds, a null result
        // takes the finish path below.
        long articleId = getIntent().getLongExtra("articleId", -1);
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        Article article = Article.getFromDb(articleId, dataBaseHelper.getReadableDatabase());
        dataBaseHelper.close();
        if (article == null) {
            // The return is needed because finish() does not stop onCreate; without it the lines
            // below would dereference a null article.
            finish();
            return;
        }

        getActionBar().setTitle(article.name);
        ((TextView) findViewById(R.id.txvTitle)).setText(article.name);
        ((TextView) findViewById(R.id.txvGreyText)).setText(article.getDescr());
        ((TextView) findViewById(R.id.txvText)).setText(article.text);
        ImageLoader imageLoader = new ImageLoader(this, FileCache.DETAIL_ACTIVITY, R.drawable.bi_placeholder);
        imageLoader.DisplayImage(article.image.original, findViewById(R.id.img));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
