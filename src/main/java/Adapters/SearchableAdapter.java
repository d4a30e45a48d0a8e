/*
 * Shows a mixed list of search results and section headers. Each item's getType decides whether it
 * is drawn as a full row with an image and description or as a header with only a title. The list
 * starts empty and is replaced wholesale by setList, after which the caller must call
 * notifyDataSetChanged.
 */
package Adapters;

import Classes.SearchableItem;

import Utils.FileCache;
import Utils.ImageLoader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.bravatro.app.R;

public class SearchableAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<SearchableItem> elements = new ArrayList<SearchableItem>();
    ImageLoader imageLoader;

    public SearchableAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        imageLoader = new ImageLoader(inflater.getContext(), FileCache.LIST_ACTIVITY, R.drawable.bi_placeholder);
    }

    /**
     * Stores the reference itself, so later changes by the caller show through once the view is
     * notified.
     */
    public void setList(List<SearchableItem> elements) {
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public SearchableItem getItem(int i) {
        return elements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return elements.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchableItem searchableItem = getItem(i);

        // The recycled view is ignored and a new one is inflated on every call, so a header view
        // is never reused for a list row or the other way round. The holder is only local.
        Holder holder = new Holder();

        if (searchableItem.getType() == RowType.LIST_ITEM) {
            view = inflater.inflate(R.layout.article_item, null);
            holder.imageView = view.findViewById(R.id.img);
            holder.textView = view.findViewById(R.id.txvTitle);
            holder.desc = view.findViewById(R.id.txvGreyText);
            holder.desc.setText(searchableItem.getDescr());
            imageLoader.DisplayImage(searchableItem.getPreviewImg(), holder.imageView);
        } else {
            view = inflater.inflate(R.layout.item_header_type, null);
            holder.textView = view.findViewById(R.id.txvTitle);
        }
        holder.textView.setText(searchableItem.getTitle());

        return view;
    }

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    class Holder {
        public TextView textView, desc;
        public ImageView imageView;
    }
}
