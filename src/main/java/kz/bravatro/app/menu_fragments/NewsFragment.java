/*
 * Reads the articles (Article.getListFromDb with 0) and the article types in one database session,
 * sorts the articles by their natural order and gives them to an ArticleAdapter. A spinner above
 * the list holds "all" plus one entry per type; choosing one passes that type id to the adapter's
 * showOnly and refreshes the list. A header row is added before the adapter is set. A tapped row
 * opens NewsActivity with the row's id as "articleId".
 */
package kz.bravatro.app.menu_fragments;

import Adapters.ArticleAdapter;

import Classes.Article;
import Classes.ArticleType;

import Utils.DataBaseHelper;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kz.bravatro.app.NewsActivity;
import kz.bravatro.app.R;

/**
 * The news, newest first, of the article type chosen above the list ("all" first).
 */
public class NewsFragment extends ListFragment {
    /**
     * Kept from onActivityCreated for building the adapter and inflating the header.
     */
    Activity activity;
    ArticleAdapter adapter;
    /**
     * Looked up in onCreateView, which runs before onActivityCreated, so it is set when its
     * adapter and listener are attached.
     */
    Spinner spinnerType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_list, null);
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        spinnerType = rootView.findViewById(R.id.spinnerType);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        ListView lv = getListView();
        TextView txvEmptyText = lv.getEmptyView().findViewById(R.id.emptyText);
        txvEmptyText.setText(getString(R.string.news_empty_list));

        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Article> articles = Article.getListFromDb(db, 0);
        List<ArticleType> articleTypes = ArticleType.getListFromDb(db);
        db.close();
        dbHelper.close();
        // A null list becomes an empty one so the sort and the adapter always get a list.
        if (articles == null) {
            articles = new ArrayList<Article>();
        }
        Collections.sort(articles);
        adapter = new ArticleAdapter(activity, articles);

        // -1 is "all" for showOnly.
        final List<Integer> typeIds = new ArrayList<Integer>();
        List<String> typeNames = new ArrayList<String>();
        // Ids and names grow in step, so spinner position p maps to typeIds.get(p). For example,
        // types with ids 5 and 7 give positions 0, 1 and 2 the ids -1, 5 and 7.
        typeIds.add(-1);
        typeNames.add(getString(R.string.all));
        // With no stored types, only the "all" entry is offered.
        if (articleTypes != null) {
            for (ArticleType articleType : articleTypes) {
                typeIds.add(articleType.id);
                typeNames.add(articleType.name);
            }
        }
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter filters its own data, so notifyDataSetChanged is needed for the list
                // to redraw.
                adapter.showOnly(typeIds.get(position));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // As in the other tabs, the header goes in while the list has no adapter.
        View header = activity.getLayoutInflater().inflate(R.layout.header, lv, false);
        setListAdapter(null);
        // The header is not selectable, and it shifts every row's position by one; the click
        // handler below uses the row id, which the adapter supplies for the tapped row.
        lv.addHeaderView(header, null, false);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        // NewsActivity looks this id up as the article's database row id.
        intent.putExtra("articleId", id);
        startActivity(intent);
    }
}
