/*
 * Loads the building named by "buildingId" and its plans from the database, lists the plan names
 * and opens PlansActivity with the chosen plan's guid. The plans field and the adapter's names
 * share positions, so a tapped row index maps straight back to its plan. A non-empty "planGuid"
 * extra starts that plan's screen on top of this list, so going back lands here.
 */
package kz.bravatro.app;

import Classes.Building;
import Classes.FlurryListActivity;
import Classes.Plan;

import Utils.DataBaseHelper;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The plans of the building in the "buildingId" extra, by name; one opens its rooms. With a
 * "planGuid" extra, that plan's rooms open at once.
 */
public class PlanTypeActivity extends FlurryListActivity {
    /**
     * Same order as the adapter's names; null until onCreate runs, and never null after it.
     */
    List<Plan> plans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The list is filled synchronously below, so the layout's progress bar is hidden at once.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        long buildingId = getIntent().getLongExtra("buildingId", -1);
        String planGuid = getIntent().getStringExtra("planGuid");

        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        Building building = Building.getFromDb(buildingId, db);
        if (building != null) {
            getActionBar().setTitle(building.name);
            plans = Plan.getListFromDb(db, building.guid);
        }
        db.close();
        dataBaseHelper.close();
        // An unknown building leaves plans null; the empty list keeps the name loop and
        // onListItemClick working and lets the empty view show.
        if (plans == null) {
            plans = new ArrayList<Plan>();
        }

        List<String> names = new ArrayList<String>();
        for (Plan plan : plans) {
            names.add(plan.name);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        TextView txvEmptyText = getListView().getEmptyView().findViewById(R.id.emptyText);
        txvEmptyText.setText(getString(R.string.plan_types_empty_list));

        // Both null and "" mean no plan was asked for, so only a real guid skips the choice.
        if (planGuid != null && !planGuid.equals("")) {
            openPlan(planGuid);
        }
    }

    void openPlan(String planGuid) {
        Intent intent = new Intent(this, PlansActivity.class);
        intent.putExtra("planGuid", planGuid);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list has no header, so position 0 is the first plan.
        openPlan(plans.get(position).guid);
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
