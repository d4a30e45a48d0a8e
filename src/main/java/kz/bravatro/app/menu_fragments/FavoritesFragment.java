/*
 * Shows the user's saved favorite plans from the local SQLite database in a list with a header row
 * that cannot be selected and its own empty-state view. onActivityCreated reads the favorites
 * through FavoritePlan, builds the adapter, and attaches the header before the adapter. Tapping a
 * row opens BuildingActivity for that building and plan. When BuildingActivity returns,
 * refreshList reloads the rows into the same adapter, which depends on the activity and adapter
 * fields set up earlier.
 */
package kz.bravatro.app.menu_fragments;

import Adapters.FavoriteAdapter;

import Classes.Favorite;
import Classes.FavoritePlan;

import Utils.DataBaseHelper;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

import kz.bravatro.app.BuildingActivity;
import kz.bravatro.app.R;

public class FavoritesFragment extends ListFragment {
    Activity activity;
    FavoriteAdapter adapter;
    View emptyView;
    /**
     * Request code that onActivityResult checks before reloading the favorites.
     */
    int ACTIVITY_BUILDING = 1;

    /**
     * Opens the database again on each call, replaces the adapter's list and notifies the view;
     * the adapter must already exist from onActivityCreated.
     */
    public void refreshList(){
        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Favorite> favLocal = FavoritePlan.getListFromDb(db);
        adapter.setList(favLocal);
        db.close();
        dbHelper.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news layout and hides its progress bar, because the favorites are read
        // directly from the local database.
        View rootView = inflater.inflate(R.layout.fragment_news, null);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // the header view occupies position 0
        Favorite favorite = adapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), BuildingActivity.class);
        intent.putExtra("buildingId", favorite.buildingId);
        intent.putExtra("planGuid", favorite.planGuid);
        // Started for a result so that onActivityResult can reload the list when BuildingActivity
        // closes.
        startActivityForResult(intent, ACTIVITY_BUILDING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, reloads the list.
        if (requestCode == ACTIVITY_BUILDING) {
            refreshList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            activity = getActivity();
            ListView lv = getListView();
            emptyView = activity.getLayoutInflater().inflate(R.layout.empty_favorites, null);

            View header = activity.getLayoutInflater().inflate(R.layout.header, lv, false);

            // Hides the layout's own empty view and adds the favorites empty view in the same
            // parent, so only that view shows when there are no favorites.
            lv.getEmptyView().setVisibility(View.GONE);
            ((ViewGroup)lv.getParent()).addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            lv.setEmptyView(emptyView);

            DataBaseHelper dbHelper = new DataBaseHelper(activity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<Favorite> favLocal = FavoritePlan.getListFromDb(db);

            adapter = new FavoriteAdapter(activity, favLocal);

            db.close();
            dbHelper.close();
            // The adapter is cleared before the header is added, because older ListView versions
            // accept header views only before an adapter is set.
            setListAdapter(null);
            // Passing false makes the header unclickable, but it still takes position 0 in
            // onListItemClick.
            lv.addHeaderView(header, null, false);
            setListAdapter(adapter);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
