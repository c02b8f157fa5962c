/*
 * Switch preference row for a launcher that greys its icon while the launcher is inactive. The
 * active flag is kept even before a view exists and is applied on each bind. Together with the
 * custom flag, it also decides whether the row is saved in the order list.
 */
package com.meldator.corp.copytools.prefs;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meldator.corp.copytools.R;

public class LauncherSwitchPreference extends MaterialSwitchPreference {

  private ImageView logoView;

  private boolean isActive = true;

  // If true, the launcher is left out of the order list while inactive
  private boolean isCustomUserLauncher = false;

  public LauncherSwitchPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayoutResource(R.layout.launcher_switch_preference);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // The icon view is looked up on each bind and the stored state reapplied, because setActive
    // may run before any view exists.
    logoView = (ImageView) view.findViewById(android.R.id.icon);
    setActive(isActive);
  }

  public void setActive(boolean active) {
    isActive = active;
    if (logoView != null) {
      ColorMatrix matrix = new ColorMatrix();
      // Saturation 1 keeps the icon's colours; 0 turns it grey.
      matrix.setSaturation(active ? 1 : 0);
      ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
      logoView.setColorFilter(filter);
    }
  }

  public boolean isCustomUserCreated() {
    return isCustomUserLauncher;
  }

  public void setCustomUserCreated(boolean isCustom) {
    isCustomUserLauncher = isCustom;
  }

  public boolean shouldBeCountedInOrderList() {
    // Only inactive custom launchers are left out; built-in launchers count whether active or not.
    return (isActive || !isCustomUserLauncher);
  }
}
