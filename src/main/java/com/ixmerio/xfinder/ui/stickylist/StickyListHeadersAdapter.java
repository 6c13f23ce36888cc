package com.ixmerio.xfinder.ui.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter whose items carry a group id; items sharing an id are shown under one header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Get a header id for an item. Items in the same group should return the
     * same id.
     */
    public long getHeaderId(int position);
}
