/*
 * Runs searches over buildings and news in the local database and shows the hits in one list, with
 * a header row before each group. A search intent is handled both when the activity starts and
 * when a new one arrives while it is on top. handleIntent saves the query to recent suggestions,
 * queries both tables and hands the merged list to the adapter. Tapping a building or article row
 * opens its detail screen with a "fromSearch" flag, while header rows do nothing.
 */
package kz.bravatro.app;

import Adapters.SearchableAdapter;

import Classes.Article;
import Classes.Building;
import Classes.FlurryListActivity;
import Classes.SearchableItem;

import Utils.DataBaseHelper;

import android.app.SearchManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FlurryListActivity
{
	ListView listView;
	SearchableAdapter adapter;
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
	    // Replaces the stored intent so that later getIntent calls see this search and not the one
	    // that started the activity.
	    setIntent(intent);
	    handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) 
	{
	    // Any other action leaves the list as it was.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
	    {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
	    	// Stored through SearchSuggestionProvider so the search box can offer the query again;
	    	// the authority and mode must match that provider's.
	    	suggestions.saveRecentQuery(query, null);
	        DataBaseHelper dbHelper = new DataBaseHelper(this);
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	     
	        List<SearchableItem> items = new ArrayList<SearchableItem>();
	        List<SearchableItem> buildings = Building.search(db, query);
	        // A null result skips both the group and its header, but an empty list still adds the
	        // header with no rows under it.
	        if (buildings != null)
	        {
	        	items.add(new HeaderItem(getString(R.string.buildings)));
	        	items.addAll(buildings);
	        }
	        List<SearchableItem> news = Article.search(db, query);
	        if (news != null)
	        {
	        	items.add(new HeaderItem(getString(R.string.news)));
	        	items.addAll(news);
	        }
    		
	        db.close();
	        dbHelper.close();	 
	        
	        // The adapter must already exist, which is why onCreate creates it before calling this
	        // method.
	        adapter.setList(items);
	    	adapter.notifyDataSetChanged();
	    }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_news);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ProgressBar pb = findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		adapter = new SearchableAdapter(getLayoutInflater());
		
		listView = getListView();
		listView.setAdapter(adapter);			
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Header rows match neither branch, so tapping them does nothing.
				SearchableItem item = adapter.getItem(position);
				if (item instanceof Building)
				{
					Intent intent = new Intent(SearchActivity.this, BuildingActivity.class);
					// The list's row id, not the position, identifies the building.
					intent.putExtra("buildingId", id);
					intent.putExtra("fromSearch", true);
					startActivity(intent);
				}
				else if (item instanceof Article)
				{
					Intent intent = new Intent(SearchActivity.this, NewsActivity.class);
					intent.putExtra("articleId", id);
					intent.putExtra("fromSearch", true);
					startActivity(intent);
				}
			}
		});
        
        TextView txvEmptyText = getListView().getEmptyView().findViewById(R.id.emptyText);
		txvEmptyText.setText(this.getString(R.string.search_empty_list));
	    // Handles the intent that launched the activity; later searches arrive through
	    // onNewIntent.
	    handleIntent(getIntent());		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        int id = item.getItemId();
        switch(id)
        {
        case android.R.id.home:
			finish();
			break;
        default:
        	break;
        }
        return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Row that separates the result groups. It has no description or image and a fixed id of -1,
	 * and its HEADER_ITEM type lets the adapter draw it as a header.
	 */
	class HeaderItem implements SearchableItem
	{
		String title;
		public HeaderItem(String title)
		{
			this.title = title;
		}
		
		@Override
		public String getTitle() 
		{
			return title;
		}

		@Override
		public String getDescr() 
		{
			return null;
		}

		@Override
		public SearchableAdapter.RowType getType() 
		{
			return SearchableAdapter.RowType.HEADER_ITEM;
		}

		@Override
		public String getPreviewImg() 
		{
			return null;
		}

		@Override
		public long getId() 
		{
			return -1;
		}
	}
}
