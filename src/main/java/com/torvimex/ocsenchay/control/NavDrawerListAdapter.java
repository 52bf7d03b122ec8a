/*
 * Turns a list of chapter titles into drawer rows. Each row is one TextView, and its background
 * marks whether it is the chosen chapter. setSelectedPosition stores the index and asks the list
 * to redraw, so the highlight moves without rebuilding the adapter.
 */
package com.torvimex.ocsenchay.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvimex.ocsenchay.R;

import java.util.ArrayList;

// The drawer's rows: one chapter title each, the selected one highlighted
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> navDrawerItems;
	/**
	 * Starts at -1, which matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public NavDrawerListAdapter(Context context, ArrayList<String> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws the visible rows so that the old highlight is cleared and the new one is shown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		// The inflated layout's root must itself be a TextView for this cast to work.
		TextView txtTitle = (TextView) convertView;
		txtTitle.setText(navDrawerItems.get(position));
		// The background is set on every bind, because a recycled row still carries the colour of
		// the row it showed before.
		txtTitle.setBackgroundResource(position == selectedPosition ? R.color.drawer_selected : R.color.drawer_normal);
		return convertView;
	}
}
