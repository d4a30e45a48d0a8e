/*
 * Feeds a list view with Favorite rows. Each row's views are looked up once and kept in a Holder
 * in the view's tag, and the image is handed to an ImageLoader shared by all rows. getCount,
 * getItem and getItemId all read the same list, so whatever setList installs is what the next
 * layout pass shows.
 */
package Adapters;

import Classes.Favorite;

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

/**
 * Adapter for the favourite plans: each row shows the building's name, the plan's name and the
 * building's first image.
 */
public class FavoriteAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Must not be null: unlike the room adapter, nothing here swaps a null for an empty list, and
     * getCount reads its size directly.
     */
    List<Favorite> favoriteList;
    ImageLoader imageLoader;

    public FavoriteAdapter(Activity activity, List<Favorite> favoriteList) {
        this.favoriteList = favoriteList;
        this.activity = activity;
        // One loader serves every row, so its view-to-URL map lets a recycled ImageView ignore an
        // image fetched for the row it showed before.
        imageLoader = new ImageLoader(activity, FileCache.LIST_ACTIVITY, R.drawable.bi_placeholder);
    }

    /**
     * The list is kept by reference. The caller must call notifyDataSetChanged.
     */
    public void setList(List<Favorite> favoriteList) {
        this.favoriteList = favoriteList;
    }

    @Override
    public int getCount() {
        return favoriteList.size();
    }

    @Override
    public Favorite getItem(int i) {
        return favoriteList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The favourite's own id, widened to long, becomes the row id the list view reports on
        // clicks.
        return favoriteList.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A null view means no row is free for reuse, so the layout is inflated and its three
        // views are found once.
        if (view == null) {
            holder = new Holder();

            view = activity.getLayoutInflater().inflate(R.layout.article_item, null);

            holder.buildingName = view.findViewById(R.id.txvTitle);
            holder.planName = view.findViewById(R.id.txvGreyText);
            holder.imageView = view.findViewById(R.id.img);

            view.setTag(holder);
        } else {
            // The tag is always a Holder, because every row this adapter gets back was built by
            // the branch above.
            holder = (Holder) view.getTag();
        }

        Favorite favorite = getItem(i);

        holder.buildingName.setText(favorite.buildingName);
        holder.planName.setText(favorite.planName);
        // DisplayImage first puts the placeholder in, so a reused row never keeps showing the
        // previous favourite's picture while this one loads.
        imageLoader.DisplayImage(favorite.imgUrl, holder.imageView);

        return view;
    }

    class Holder {
        public TextView buildingName;
        public TextView planName;
        public ImageView imageView;
    }
}
