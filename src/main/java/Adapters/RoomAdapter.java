package Adapters;

import Classes.Room;

import Utils.FileCache;
import Utils.ImageLoader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.bravatro.app.R;

/**
 * Adapter for the rooms of one plan: each row shows the room's preview, price and area. A null
 * list, which a plan without rooms gives, shows as an empty one.
 */
public class RoomAdapter extends BaseAdapter {

    Activity activity;
    public List<Room> roomList;
    ImageLoader imageLoader;

    public RoomAdapter(Activity activity, List<Room> roomList) {
        this.roomList = roomList != null ? roomList : new ArrayList<Room>();
        this.activity = activity;
        imageLoader = new ImageLoader(activity, FileCache.LIST_ACTIVITY, R.drawable.bi_placeholder);
    }

    @Override
    public int getCount() {
        return roomList.size();
    }

    @Override
    public Room getItem(int i) {
        return roomList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return roomList.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();

            // The article row layout is reused: the title shows the price, the grey text the area.
            view = activity.getLayoutInflater().inflate(R.layout.article_item, null);

            holder.price = view.findViewById(R.id.txvTitle);
            holder.area = view.findViewById(R.id.txvGreyText);
            holder.imageView = view.findViewById(R.id.img);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Room room = getItem(i);

        holder.price.setText(activity.getString(R.string.room_price, room.getPrice()));
        holder.area.setText(activity.getString(R.string.room_area, room.area));
        imageLoader.DisplayImage(room.image.preview, holder.imageView);

        return view;
    }

    class Holder {
        public TextView price;
        public TextView area;
        public ImageView imageView;
    }
}
