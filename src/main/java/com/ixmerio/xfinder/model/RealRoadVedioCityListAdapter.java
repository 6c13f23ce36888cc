/*
 * Adapts city nodes for a sticky-header list. Each row shows the node name, and the parent node id
 * serves as the header id, with the parent name as the header text. As a SectionIndexer it takes
 * its section labels from notifyDataSetChanged(String[]) and maps each label to the first row
 * whose parent name equals it. getSectionForPosition returns 0 for every position.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixmerio.xfinder.ui.stickylist.StickyListHeadersAdapter;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.Arrays;

public class RealRoadVedioCityListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	ArrayList<RealRoadVedioCityListInfo> data = new ArrayList<RealRoadVedioCityListInfo>();
	private String[] mSections;
	private int[] mPositions;
	LayoutInflater inflater;

	public RealRoadVedioCityListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live list; callers fill it and then call notifyDataSetChanged so section
	 * positions are recomputed.
	 */
	public ArrayList<RealRoadVedioCityListInfo> getData() {
		return data;
	}

	/**
	 * Does not notify the list.
	 */
	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RealRoadVedioCityListInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt_name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_citylistitem, null);
			txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(txt_name);
		} else {
			txt_name = (TextView) convertView.getTag();
		}
		RealRoadVedioCityListInfo info = getItem(position);
		txt_name.setText(info.node.sNodeName);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView txt_title;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_stickylistheader,
					null);
			txt_title = (TextView) convertView.findViewById(R.id.headtext);
			convertView.setTag(txt_title);
		} else {
			txt_title = (TextView) convertView.getTag();
		}
		RealRoadVedioCityListInfo info = getItem(position);
		txt_title.setText(info.dwParentNodeName);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		RealRoadVedioCityListInfo info = getItem(position);
		// Rows with the same parent id share one header.
		return info.node.dwParentNodeId;
	}

	/**
	 * Stores the section labels and recomputes positions; later plain notifyDataSetChanged calls
	 * reuse these labels.
	 */
	public void notifyDataSetChanged(final String[] sections) {
		mSections = sections;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Until sections are supplied, the list is refreshed without computing section positions.
		if (mSections == null) {
			super.notifyDataSetChanged();
			return;
		}

		int sectionCount = mSections.length;

		mPositions = new int[sectionCount];

		Arrays.fill(mPositions, -1);

		int count = 0;

		String letter = null;

		int section = 0;

		// Records the first row index for each label. For example, sections {A,B,C} with rows
		// A,A,C give {0,-1,2} at this stage.
		for (RealRoadVedioCityListInfo info : data) {
			letter = info.dwParentNodeName;

			// A label not found in mSections falls into section 0.
			section = getSectionIndex(letter);

			if (mPositions[section] == -1) {
				mPositions[section] = count;
			}

			++count;
		}

		int lastPosition = -1;

		// sections without items point to the previous section's first item
		for (int i = 0; i < sectionCount; ++i) {
			// Continuing the example, {0,-1,2} becomes {0,0,2}; an empty first section stays -1.
			if (mPositions[i] == -1) {
				mPositions[i] = lastPosition;
			}

			lastPosition = mPositions[i];
		}

		super.notifyDataSetChanged();
	}

	/**
	 * A linear scan comparing labels with equals; an unknown or null label returns 0. mSections
	 * must be set before this is called.
	 */
	public int getSectionIndex(String letter) {
		int sectionCount = mSections.length;

		for (int i = 0; i < sectionCount; ++i) {
			if (mSections[i].equals(letter)) {
				return i;
			}
		}

		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 before any sections are supplied and for out-of-range indexes.
		if (mSections == null || section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public String[] getSections() {
		return mSections;
	}

}
