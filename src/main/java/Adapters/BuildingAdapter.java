/*
 * Feeds building rows to an Android list view from a list it holds by reference, so buildings
 * added through addToList also appear in the caller's list. Rows reuse the article_item layout,
 * showing the building name as the title, the type name as the grey text and the first image's
 * preview loaded through an ImageLoader. Callers must call notifyDataSetChanged after adding
 * buildings.
 */
package Adapters;

import Classes.Building;

import Utils.FileCache;
import Utils.ImageLoader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kz.bravatro.app.R;

public class BuildingAdapter extends BaseAdapter {

    Activity activity;
    public List<Building> buildingList;
    ImageLoader imageLoader;

    public BuildingAdapter(Activity activity, List<Building> buildingList) {
        this.buildingList = buildingList;
        this.activity = activity;
        imageLoader = new ImageLoader(activity, FileCache.LIST_ACTIVITY, R.drawable.bi_placeholder);
    }

    /**
     * Skips any building whose guid is already present. New buildings are appended to the same
     * list being scanned, so repeats inside the argument are dropped as well. This does not notify
     * the view.
     */
    public void addToList(List<Building> buildings) {
        for (Building building : buildings) {
            boolean has = false;
            for (Building locBuilding : this.buildingList) {
                if (building.guid.equals(locBuilding.guid)) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                this.buildingList.add(building);
            }
        }
    }

    @Override
    public int getCount() {
        return buildingList.size();
    }

    @Override
    public Building getItem(int i) {
        return buildingList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return buildingList.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();

            view = activity.getLayoutInflater().inflate(R.layout.article_item, null);

            holder.title = view.findViewById(R.id.txvTitle);
            holder.date = view.findViewById(R.id.txvGreyText);
            holder.imageView = view.findViewById(R.id.img);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Building building = getItem(i);

        holder.title.setText(building.name);
        holder.date.setText(building.type.name);
        // The placeholder is set before loading, so a recycled row never keeps the previous
        // building's picture. It also stays in place when the building has no images.
        holder.imageView.setImageResource(R.drawable.bi_placeholder);
        if (building.images != null && building.images.size() > 0) {
            imageLoader.DisplayImage(building.images.get(0).preview, holder.imageView);
        }

        return view;
    }

    class Holder {
        public TextView title;
        public TextView date;
        public ImageView imageView;
    }
}
