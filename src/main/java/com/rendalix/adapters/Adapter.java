/*
 * Keeps the context, an inflater made from it and the item list, and answers count, item and id
 * from that list; subclasses only supply getView.
 */
package com.rendalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base list adapter over a List of items; subclasses build the rows.
 */
public abstract class Adapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private List<T> mItems;

    public Adapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mItems = items;
    }

    public void setData(List<T> items) {
        // Only swaps the reference; views refresh after notifyDataSetChanged.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }
}
