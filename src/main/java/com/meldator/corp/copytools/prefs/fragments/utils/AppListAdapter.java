/*
 * Fills rows from AppEntry objects: setData replaces the whole list, and getView binds icon, label
 * and, when the layout has a check box, the active state. It serves both row layouts handed to it,
 * with or without a check box.
 */
package com.meldator.corp.copytools.prefs.fragments.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldator.corp.copytools.R;

import java.util.List;

/**
 * Rows of icon, label and, where the row layout has one, a check box for the active state.
 */
public class AppListAdapter extends ArrayAdapter<AppEntry> {

	private final LayoutInflater mInflater;
	private final int mRowLayout;

	public AppListAdapter(Context context, int rowLayout) {
		// The layout id goes to ArrayAdapter too, but getView here does all the inflating.
		super(context, rowLayout);
		mInflater = LayoutInflater.from(context);
		mRowLayout = rowLayout;
	}

	public void setData(List<? extends AppEntry> data) {
		// clear then addAll replace the list entirely, and a null list leaves it empty, as
		// onLoaderReset uses.
		clear();
		if (data != null) {
			addAll(data);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its contents are rebound below.
		View view = convertView != null ? convertView : mInflater.inflate(mRowLayout, parent, false);
		AppEntry entry = getItem(position);

		((ImageView) view.findViewById(R.id.image)).setImageDrawable(entry.getIcon());
		((TextView) view.findViewById(R.id.text)).setText(entry.getLabel());
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		// Layouts without R.id.check are allowed; their rows show no active state.
		if (check != null) {
			check.setChecked(entry.isActive());
		}
		return view;
	}
}
