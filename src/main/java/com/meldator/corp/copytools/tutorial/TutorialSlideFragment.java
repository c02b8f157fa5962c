/*
 * Shows one tutorial slide whose title, text and image are looked up by resource name from its
 * zero-based position. The position travels in the arguments bundle, and onCreateView reads it
 * back from there. So a fragment rebuilt through the no-argument constructor still finds its
 * slide.
 */
package com.meldator.corp.copytools.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldator.corp.copytools.R;

public class TutorialSlideFragment extends Fragment {

	private int position;

	public TutorialSlideFragment() {
		// Retaining the instance keeps the fragment across configuration changes. A fragment that
		// the system restores through this constructor reads its position from the arguments.
		setRetainInstance(true);
	}

	public TutorialSlideFragment(int position) {
		this();
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.tutorial_fragment, container, false);

		TextView title = (TextView) rootView.findViewById(R.id.title);

		title.setText(getStringValue("tutorial_title"));
		TextView text = (TextView) rootView.findViewById(R.id.text);
		text.setText(getStringValue("tutorial_text"));

		ImageView img = (ImageView) rootView.findViewById(R.id.image);
		img.setImageResource(getDrawableValue("tutorial_etape"));
		return rootView;
	}

	/**
	 * Builds the name from the prefix, an underscore and the position plus one, so position 0 asks
	 * for tutorial_title_1. getIdentifier returns 0 when no such resource exists.
	 */
	private int getStringValue(String stringName) {
		return getActivity().getResources().getIdentifier(
				stringName + "_" + (position+1),"string", getActivity().getPackageName());
	}

	/**
	 * Uses the same one-based naming for drawables, so position 2 gives tutorial_etape_3.
	 */
	private int getDrawableValue(String stringName) {
		return getActivity().getResources().getIdentifier(
				stringName+"_"+(position+1),"drawable", getActivity().getPackageName());
	}
}
