/*
 * SwitchPreference with only the (Context, AttributeSet) constructor, which lets it be inflated
 * from XML.
 */
package com.meldator.corp.copytools.prefs;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * On/off preference shown as a switch.
 */
public class MaterialSwitchPreference extends SwitchPreference {

  public MaterialSwitchPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
