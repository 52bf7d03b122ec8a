/*
 * Shows each spinner row as a plain colour swatch. getView inflates the layout only when no
 * recycled row is given, then sets that row's background from the item. The drop-down list reuses
 * getView, so the open list looks the same as the closed spinner.
 */
package com.torvimex.ocsenchay.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

// Spinner rows that each show one colour, given as hex RGB without '#'
public class MySpinColorAdapter extends ArrayAdapter<String> {

	private int layout;

	public MySpinColorAdapter(Context context, int layout, String[] colors) {
		super(context, layout, colors);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		// A '#' is put in front of the item, so "FAEBD7" parses as #FAEBD7; an item that is not
		// valid hex makes Color.parseColor throw.
		convertView.setBackgroundColor(Color.parseColor("#" + getItem(position)));
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
