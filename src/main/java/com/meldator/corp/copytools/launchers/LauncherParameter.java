/*
 * Describes one extra parameter of a launcher: the name it takes in a URI query
 * (UriActivityLauncher appends it as "&name=PARAM_n") and the fields for its preference entry,
 * namely the key, the title and summary resource ids, and the default value. The constructor sets
 * those fields only. prefType, prefEntries and prefValues come from the setters and stay null or 0
 * until then.
 */
package com.meldator.corp.copytools.launchers;

import android.preference.Preference;

/**
 * Pour indiquer un parametre d'un lanceur d'application URI
 *
 */
public class LauncherParameter {
	// ID Utiliser pour le replacement dans l'URL
	private String uriText;
	// Preference key
	private String prefKey;
	// Preference Title
	private int prefTitle;
	// Preference Summary
	private int prefSummary;
	// Preference entries
	private int prefEntries;
	// Preference values
	private String prefValues[];
	// Default preference value
	private String prefDefaultValue;
	// Preference class
	private Class<? extends Preference> prefType; 
	
	public LauncherParameter(String uriText, String prefKey, int prefTitle, int prefSummary, String prefDefaultValue) {
		super();
		this.uriText = uriText;
		this.prefKey = prefKey;
		this.prefTitle = prefTitle;
		this.prefSummary = prefSummary;
		this.prefDefaultValue = prefDefaultValue;
	}
	
	public void setPrefType(Class<? extends Preference> prefType) {
		this.prefType = prefType;
	}

	public String getUriText() {
		return uriText;
	}

	public int getPrefTitle() {
		return prefTitle;
	}

	public String getPrefKey() {
		return prefKey;
	}

	public Class<? extends Preference> getPrefType() {
		return prefType;
	}

	public int getPrefSummary() {
		return prefSummary;
	}

	public String getPrefDefaultValue() {
		return prefDefaultValue;
	}

	public void setPrefEntries(int prefEntries) {
		this.prefEntries = prefEntries;
	}

	public void setPrefValues(String[] prefValues) {
		this.prefValues = prefValues;
	}

	public int getPrefEntries() {
		return prefEntries;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this
	 * parameter too.
	 */
	public String[] getPrefValues() {
		return prefValues;
	}

}
