/*
 * Decides, after an update, whether to show a changelog dialog and then shows it. The check runs
 * only when forced or when the was_updated preference is set. It first records the current version
 * name and clears the flag, then compares, so without force a later call finds no flag and does
 * nothing. The dialog cannot be dismissed by the back key or by touches outside it. Its neutral
 * button opens MainActivity, flagged as started from the changelog.
 */
package com.meldator.corp.copytools.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.meldator.corp.copytools.MainActivity;
import com.meldator.corp.copytools.R;

public class ChangelogDialogFragment extends DialogFragment {
	/**
	 * Request code passed when launching MainActivity, so the host activity's onActivityResult can
	 * recognise the return.
	 */
	public static final int CUSTOM_LAUNCHER_ACTIVITY_REQUEST = 0;
	public static final String PREFKEY_WAS_UPDATED="was_updated";
	public static final String PREFKEY_LAST_VERSION="last_version";

	public static void showChangelogInActivity(AppCompatActivity activity) {
		showChangelogInActivity(activity, false);
	}
	public static void showChangelogInActivity(AppCompatActivity activity,
			boolean force) {
		boolean show = false;
		// show changelog if current version does not match the last version
		// stored
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		if (force || sharedPref.getBoolean(PREFKEY_WAS_UPDATED, false)) {
			String lastVersion = sharedPref.getString(PREFKEY_LAST_VERSION,
					null);
			// Stays null if the package lookup fails, and null is then the value that gets stored.
			String thisVersion = null;
			SharedPreferences.Editor editor = sharedPref.edit();
			try {
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
				thisVersion = pInfo.versionName;

			} catch (PackageManager.NameNotFoundException e) {
			}

			editor.putString(PREFKEY_LAST_VERSION, thisVersion);
			editor.remove(PREFKEY_WAS_UPDATED);
			editor.apply();
			// Only the first three characters of the stored version are checked, as a prefix of
			// the current one. Names that agree in those characters count as the same release.
			// With no stored version, as before any version is recorded, nothing is shown unless
			// forced.
			if ((lastVersion != null
					&& thisVersion != null && !thisVersion
					.startsWith(lastVersion.substring(0, 3)))) {
				show = true;
			}
			if (force || show) {
				// Create an instance of the dialog fragment and show it
				DialogFragment newFragment = new ChangelogDialogFragment();
				newFragment.show(activity.getFragmentManager(), "CHANGELOG");
			}
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
		// Not cancelable, so only the buttons close the dialog. DialogFragment applies its own flag
		// to the dialog, so it is set on the fragment too.
		setCancelable(false);
		builder.setTitle(R.string.changelog_title)
			.setCancelable(false)
			.setIcon(R.drawable.ic_launcher)
			.setMessage(R.string.changelog_content)
			.setPositiveButton(R.string.changelog_button_ok, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	                   dialog.dismiss();
	               }
	           })
			.setNeutralButton(R.string.changelog_button_go, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   goToCustomLauncherSettings();
	               }
	           });
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public void goToCustomLauncherSettings() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("started_from_changelog", true);
		// Started from the host activity rather than the fragment, so the result goes to that
		// activity.
		getActivity().startActivityForResult(intent,CUSTOM_LAUNCHER_ACTIVITY_REQUEST);
	}
}
