/*
 * Shows the rooms of one plan, loaded from the local database by the "planGuid" extra, and lets
 * the user open the room images in a gallery or mark the plan as a favorite. onPrepareOptionsMenu
 * reads the favorite state from the database into isFavorite and picks the star icon.
 * onOptionsItemSelected toggles that state and then calls invalidateOptionsMenu, so the flag and
 * the icon are read again. Each method that touches the database opens a helper and closes it
 * before it returns.
 */
package kz.bravatro.app;

import Adapters.RoomAdapter;

import Classes.Building;
import Classes.FavoritePlan;
import Classes.FlurryListActivity;
import Classes.Plan;
import Classes.Room;

import Utils.DataBaseHelper;

import android.app.ActionBar;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class PlansActivity extends FlurryListActivity
{
	RoomAdapter adapter;
	/**
	 * Loaded once in onCreate; every other method reads its name, guid, objectId or rooms from
	 * here.
	 */
	Plan currentPlan;
	/**
	 * Cached favorite state, refreshed only by onPrepareOptionsMenu; the toggle relies on that
	 * having run before the menu item can be tapped.
	 */
	boolean isFavorite = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_news);
		String planGuid = getIntent().getStringExtra("planGuid");
		DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
		currentPlan = Plan.getFromDb(planGuid, dataBaseHelper.getReadableDatabase());
		dataBaseHelper.close();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(currentPlan.name);
		
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("RoomTypeName", currentPlan.name);
		FlurryAgent.logEvent("room_open_event", eventParams);
		
		ProgressBar pb = findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
				
		adapter = new RoomAdapter(this, currentPlan.rooms);
		setListAdapter(adapter);
		// The empty view comes from the layout, and its text is what shows when the plan has no
		// rooms.
		TextView txvEmptyText = getListView().getEmptyView().findViewById(R.id.emptyText);
		txvEmptyText.setText(this.getString(R.string.plans_empty_list));
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		// Collects the original image of every room in list order, so the gallery gets the whole
		// set and the tapped position points at the same room; tapping the third row sends
		// position 2 along with all the URLs.
		String[] imgUrls = new String[adapter.roomList.size()];
		int i = 0;
		for (Room room : adapter.roomList)
		{
			imgUrls[i] = room.image.original;
			i++;
		}
		
		Intent intent = new Intent(PlansActivity.this, GalleryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putStringArray("imgUrls", imgUrls);
		intent.putExtras(bundle);
		startActivity(intent);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        int id = item.getItemId();
        switch(id)
        {
        case R.id.action_to_favorite:
        	DataBaseHelper helper = new DataBaseHelper(this);
        	SQLiteDatabase db = helper.getWritableDatabase();
        	// The analytics event is logged only when adding, that is when the plan is not yet a
        	// favorite; removing one logs nothing.
        	if (!isFavorite)
        	{
        		Building building = Building.getFromDb(currentPlan.objectId, db);
        		Map<String, String> eventParams = new HashMap<String, String>();
        		eventParams.put("RoomName", currentPlan.name);
        		eventParams.put("ObjectName", building.name);
        		FlurryAgent.logEvent("favorite_added_event", eventParams);
        	}
        	// Passes the current state so that the call can flip it.
        	FavoritePlan.togglePlanToFavorite(isFavorite, currentPlan, db);
    		db.close();
        	helper.close();		
    		// Re-runs onPrepareOptionsMenu, which reads isFavorite back from the database and
    		// swaps the icon.
    		invalidateOptionsMenu();
    		break;
        case android.R.id.home:
			finish();
			break;
        default:
        	break;
        }
          return super.onOptionsItemSelected(item);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem menuItem = menu.findItem(R.id.action_to_favorite);
		DataBaseHelper helper = new DataBaseHelper(this);
    	SQLiteDatabase db = helper.getWritableDatabase();
    	// Read on every menu preparation, so isFavorite matches the database before the next
    	// toggle.
    	isFavorite = FavoritePlan.isFavorite(currentPlan.guid, db);
		db.close();
    	helper.close();		
		if (isFavorite)
		{
			menuItem.setIcon(R.drawable.ic_action_favourite);
		}
		else
		{
			menuItem.setIcon(R.drawable.ic_action_favourite_unchecked);
		}
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.launcher, menu);
		return true;
	}
}
