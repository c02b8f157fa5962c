/*
 * Counts the tutorial_title_N strings, then shows one TutorialSlideFragment per index in a
 * ViewPager.
 */
package com.meldator.corp.copytools.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.meldator.corp.copytools.R;

/**
 * Pages of TutorialSlideFragment, one for each tutorial_title_N resource.
 */
public class TutorialActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);

		final int pageCount = countPages();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions start at 0 while the string names start at 1.
				return new TutorialSlideFragment(position);
			}

			@Override
			public int getCount() {
				return pageCount;
			}
		});
	}

	private int countPages() {
		int count = 0;
		// getIdentifier returns 0 for a missing name, so with titles 1 to 3 present and 4 absent
		// the count is 3; a gap in the numbering ends the count there.
		while (getResources().getIdentifier("tutorial_title_" + (count + 1), "string", getPackageName()) != 0) {
			count++;
		}
		return count;
	}
}
