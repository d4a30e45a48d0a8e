/*
 * Lists buildings from the local database, filtered by a price range, city, building type and
 * status, with a filter panel laid over the list. onCreateView builds the panel and restores the
 * saved price range. showDialog lets the user pick a city, type or status and stores the pick as
 * the tag of the tapped row. The Find listener reads those tags and the range, saves them to the
 * "filterPref" preferences and reloads the list. onActivityCreated runs after onCreateView: on
 * first use it shows the panel, otherwise it hides it and loads the list with the saved filter.
 */
package kz.bravatro.app.menu_fragments;

import Adapters.BuildingAdapter;

import Classes.Building;
import Classes.BuildingType;
import Classes.City;
import Classes.FilterItem;
import Classes.Status;

import Utils.DataBaseHelper;
import Utils.QustomDialogBuilder;
import Utils.RangeSeekBar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.bravatro.app.BuildingActivity;
import kz.bravatro.app.MainActivity;
import kz.bravatro.app.R;

public class BuildingsFragment extends ListFragment 
{
	MainActivity activity;
	BuildingAdapter adapter;
	/**
	 * Whole-number price bounds, set from preferences in onCreateView and then live from the seek
	 * bar; the Find listener and onActivityCreated read them.
	 */
	int minPriceFilter;
	int maxPriceFilter;
	TextView txvPriceRange;
	ProgressBar progressBar;
	ListView listView;
	/**
	 * Find button handler. The city, type and status tags stay null until a choice is made in
	 * showDialog, and null is sent as an empty guid or status -1, meaning no filter on that field.
	 */
	View.OnClickListener setFilter = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			City city=(City)llCity.getTag();
			BuildingType buildingType=(BuildingType)llObjects.getTag();
			Status status = (Status)llStatus.getTag();

			SharedPreferences filterPref = activity.getApplicationContext().getSharedPreferences("filterPref", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = filterPref.edit();
			
			
			// A zero bound is saved as an empty string, which onCreateView reads back as 0, so min
			// 0 and max 2500 are stored as "" and "2500".
			editor.putString("minPriceFilter", (minPriceFilter == 0 ? "" : "" + minPriceFilter));
			editor.putString("maxPriceFilter", (maxPriceFilter == 0 ? "" : "" + maxPriceFilter));
			editor.putString("cityGuid", city != null ? city.guid : "");
			editor.putString("buildingTypeGuid", buildingType != null ? buildingType.guid : "");
			editor.putInt("statusId", status != null ? status.id : -1);
			// Marks that a filter was saved, so the next onActivityCreated loads the list instead
			// of showing the panel.
			editor.putBoolean("preference_defined", true);
			editor.commit();
			
			// Clears the shown list before the query runs.
			adapter.buildingList = new ArrayList<Building>();
			adapter.notifyDataSetChanged();
			
	        DataBaseHelper dbHelper = new DataBaseHelper(activity);
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        adapter.buildingList = Building.getListFromDb(db, minPriceFilter + "", maxPriceFilter + "", city != null ? city.guid : "", buildingType != null ? buildingType.guid : "", status != null ? status.id : -1);
	        // A null result becomes an empty list, so the sort and the adapter always have a list
	        // to work on.
	        if (adapter.buildingList == null)
	        {
	        	adapter.buildingList = new ArrayList<Building>();
	        }
	        // Sorted by Building's own natural order.
	        Collections.sort(adapter.buildingList);
			adapter.notifyDataSetChanged();
        	db.close();
        	dbHelper.close();
        	
        	activity.actionBar.setDisplayHomeAsUpEnabled(true);
        	hideFilter();
        	
        	Map<String, String> eventParams = new HashMap<String, String>();
        	String cityStr = "All Cities";
        	// Entries with id 0 are the "all" rows that showDialog puts first, so those and no
        	// choice at all both log as the catch-all label; status treats -1 the same way.
        	if (city != null && city.id != 0)
        	{
        		cityStr = city.name;
        	}
        	String typeStr = "All Types";
        	if (buildingType != null && buildingType.id != 0)
        	{
        		typeStr = buildingType.name;
        	}
        	String statusStr = "All Statuses";
        	if (status != null && status.id != -1 && status.id != 0)
        	{
        		statusStr = status.name;
        	}
        	eventParams.put("city", cityStr);
    		eventParams.put("type", typeStr);
    		eventParams.put("status", statusStr);
    		eventParams.put("minRange", "" + minPriceFilter);
    		eventParams.put("maxRange", "" + maxPriceFilter);
    		FlurryAgent.logEvent("object_search_event", eventParams);
		}
	};
	
	View layoutFilter;
	View llCity;
	View llObjects;
	View llStatus;
	
	/**
	 * Both methods change visibility only from the opposite state, so a panel set INVISIBLE is
	 * left alone by either one.
	 */
	public void hideFilter()
	{
		if(layoutFilter.getVisibility() == View.VISIBLE)
		{
			layoutFilter.setVisibility(View.GONE);
		}
	}
	
	public void showFilter()
	{
		if(layoutFilter.getVisibility() == View.GONE)
		{
			layoutFilter.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) 
	{

		super.onAttach(activity);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, final long id) 
	{
		Intent intent = new Intent(getActivity(), BuildingActivity.class);
		intent.putExtra("buildingId", id);
		// The adapter's row id, not the position, selects the building, so the header row shifting
		// positions by one does not matter here.
		startActivityForResult(intent, 1);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			listView = getListView();
			// Inflated without attaching it; it is added below as a non-selectable header.
			View header = activity.getLayoutInflater().inflate(R.layout.header, listView, false);
			TextView txvEmptyText = listView.getEmptyView().findViewById(R.id.emptyText);
			txvEmptyText.setText(getString(R.string.building_empty_list));
			listView.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				int mLastFirstVisibleItem = 0;
			    boolean mIsScrollingUp = false;

			    // Hide the tabs when scrolling down, show them again when scrolling up
			    @Override
			    public void onScrollStateChanged(AbsListView view, int scrollState) 
			    {
			        // Decisions are made only when the scroll state changes, by comparing the
			        // first visible row with the one seen last time: going from row 3 to row 7
			        // hides the tabs, going from 7 back to 2 shows them, and an unchanged row
			        // leaves them as they are.
			        if (view.getId() == listView.getId()) 
			        {
			            final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

			            if (currentFirstVisibleItem > mLastFirstVisibleItem) 
			            {
			            	((MainActivity)getActivity()).hideTabs();
			            } 
			            else if (currentFirstVisibleItem < mLastFirstVisibleItem) 
			            {
			                mIsScrollingUp = true;
			                ((MainActivity)getActivity()).showTabs();
			            } 

			            mLastFirstVisibleItem = currentFirstVisibleItem;
			        }
			    }

			    @Override
			    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			    {

			    }
			});
			 
			// The adapter is cleared before addHeaderView and set again after it, so the list
			// wraps the adapter together with the header.
			setListAdapter(null);
			listView.addHeaderView(header, null, false);
			setListAdapter(adapter);

			SharedPreferences filterPref = activity.getApplicationContext().getSharedPreferences("filterPref", Activity.MODE_PRIVATE);
			boolean prefDefined = filterPref.getBoolean("preference_defined", false);
			// No Find press has been saved yet, so the panel is shown for a first choice.
			if(!prefDefined)
			{
				layoutFilter.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutFilter.setVisibility(View.GONE);

				// The defaults match what Find saves when nothing was chosen.
				String cityGuid = filterPref.getString("cityGuid", "");
				String buildingTypeGuid = filterPref.getString("buildingTypeGuid", "");
				int statusId = filterPref.getInt("statusId", -1);
				
		        DataBaseHelper dbHelper = new DataBaseHelper(activity);
		        SQLiteDatabase db = dbHelper.getWritableDatabase();
		        // The bounds go in as the range text shows them, as Find passes them; empty strings
		        // stand for no city or type, -1 for no status.
		        adapter.buildingList = Building.getListFromDb(db, minPriceFilter + "", maxPriceFilter + "", cityGuid, buildingTypeGuid, statusId);
		        if (adapter.buildingList == null)
		        {
		        	adapter.buildingList = new ArrayList<Building>();
		        }
		        Collections.sort(adapter.buildingList);
				adapter.notifyDataSetChanged();
	        	db.close();
	        	dbHelper.close();
			}
		}
		catch(Exception e)
		{
			// Errors here are only printed and are not shown to the user.
			e.printStackTrace();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		// The fragment's base layout; the filter panel is added on top of it below.
		RelativeLayout contentView = (RelativeLayout)inflater.inflate(R.layout.fragment_news, null);
		progressBar = contentView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Stored here because the listeners and onActivityCreated use this field.
		activity = (MainActivity)getActivity();
		adapter = new BuildingAdapter(activity, new ArrayList<Building>());
		
		layoutFilter = inflater.inflate(R.layout.filter, null);
		
		llCity = layoutFilter.findViewById(R.id.llCity);
    	llObjects = layoutFilter.findViewById(R.id.llObjects);
    	llStatus = layoutFilter.findViewById(R.id.llStatus);
		txvPriceRange = layoutFilter.findViewById(R.id.txvPriceRange);
		View btnFind = layoutFilter.findViewById(R.id.btnFind);
		RelativeLayout rrRange = layoutFilter.findViewById(R.id.rrRange); 
    	
		btnFind.setOnClickListener(setFilter);
		
		// Clickable, so the panel consumes touches on it instead of passing them to the list
		// underneath.
		layoutFilter.setClickable(true);
		contentView.addView(layoutFilter, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		llCity.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDialog(v);
			}
		});
		llObjects.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDialog(v);
			}
		});
		llStatus.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDialog(v);
			}
		});
		
		SharedPreferences filterPref = activity.getApplicationContext().getSharedPreferences("filterPref", Activity.MODE_PRIVATE);
		try
		{
			// Commas become dots before parsing as a double, and the result is truncated:
			// "1500,75" becomes 1500.75 and then 1500. A missing max key yields -1, which is
			// replaced below; a parse failure leaves the fields at their previous values.
			String minStr = filterPref.getString("minPriceFilter", "0").replace(",", ".");
			String maxStr = filterPref.getString("maxPriceFilter", "-1").replace(",", ".");
			
			minPriceFilter = (int)Double.parseDouble(minStr.equals("") ? "0" : minStr);
			maxPriceFilter = (int)Double.parseDouble(maxStr.equals("") ? "0" : maxStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// These are the seek bar's own limits, and they are parsed outside the try, so an
		// unparsable stored value throws here.
		double minPrice = Double.parseDouble(filterPref.getString("minPrice", "-1").replace(",", "."));
		double maxPrice = Double.parseDouble(filterPref.getString("maxPrice", "4040").replace(",", "."));
		
		// Only a max that was never saved comes back as -1, so with no saved filter the upper
		// bound starts at the seek bar's maximum.
		if (maxPriceFilter == -1)
		{
			maxPriceFilter = (int)maxPrice;
		}
		
		txvPriceRange.setText(minPriceFilter + " - " + maxPriceFilter);
		
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>((int)minPrice, (int)maxPrice, activity);
		seekBar.setSelectedMinValue(minPriceFilter);
		seekBar.setSelectedMaxValue(maxPriceFilter);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() 
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) 
			{
				// With notify-while-dragging on, the fields and the text follow the thumbs as they
				// move, so Find always reads the latest range.
				minPriceFilter = minValue;
				maxPriceFilter = maxValue;
				txvPriceRange.setText(minValue + " - " + maxValue);
			}
		});
		seekBar.setNotifyWhileDragging(true);

		rrRange.addView(seekBar);
		
		return contentView;
	}
	/**
	 * Opens a picker for the tapped filter row, chosen by the row's view id. Each list starts with
	 * an "all" entry of id 0, followed by the database rows. The pick is shown on the row and
	 * stored as its tag for the Find listener.
	 */
	void showDialog(final View v)
	{
		ListView modeList = new ListView(activity);
		int titleStringId = 0;
        DataBaseHelper helper = new DataBaseHelper(activity);
	    SQLiteDatabase db = helper.getReadableDatabase();
	    List<FilterItem> filterItems = new ArrayList<FilterItem>();
	    switch(v.getId())
		{
			case R.id.llStatus:
	            filterItems.add(new Status(0, getString(R.string.all)));
				filterItems.addAll(Status.getListFromDb(db));
				titleStringId = R.string.filter_choose_status;
				break;
			case R.id.llCity:
				filterItems.add(new City(0, "", getString(R.string.all_cities)));
				filterItems.addAll(City.getListFromDb(db));
				titleStringId = R.string.filter_choose_city;
				break;
			case R.id.llObjects:
				filterItems.add(new BuildingType(0, "", getString(R.string.all_buildings)));
				filterItems.addAll(BuildingType.getListFromDb(db));
				titleStringId = R.string.filter_choose_view;
				break;
		}

	    // Inside showDialog, this local adapter shadows the fragment's building adapter field.
	    final ArrayAdapter<FilterItem> adapter = new ArrayAdapter<FilterItem>(activity,
	            android.R.layout.simple_list_item_1, android.R.id.text1, filterItems);		
	    // filterItems already holds the loaded entries, so the database can be closed before the
	    // dialog shows.
	    db.close();
	    helper.close();
		QustomDialogBuilder builder = new QustomDialogBuilder(v.getContext()).setTitle(getString(titleStringId)).setTitleColor("#075095").setDividerColor("#075095");
        modeList.setAdapter(adapter);
        builder.setCustomView(modeList);
        final Dialog dialog = builder.create();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {	
            	// v is the tapped filter row, so the same switch picks the cast and the text view
            	// to update.
            	switch(v.getId())
        		{
        			case R.id.llStatus:
        				Status status = (Status)adapter.getItem(position);
        				TextView txvStatus = v.findViewById(R.id.txvStatus);
        				txvStatus.setText(status.name);
        				v.setTag(status);
        				break;
        			case R.id.llCity:
        				City city = (City)adapter.getItem(position);
        				TextView txvCity = v.findViewById(R.id.txvCity);
        				txvCity.setText(city.name);
        				v.setTag(city);
        				break;
        			case R.id.llObjects:
        				BuildingType buildingType = (BuildingType)adapter.getItem(position);
        				TextView txvObject = v.findViewById(R.id.txvObject);
        				txvObject.setText(buildingType.name);
        				v.setTag(buildingType);
        				break;
        		}
            	// The dialog closes after any pick; the filter only takes effect when Find is
            	// pressed.
            	dialog.dismiss();
            }
        });    
        dialog.show();
	}
}
