/*
 * Finds the launcher activity by resolving the MAIN/LAUNCHER intent for this package rather than
 * naming a class, so the run follows whatever the manifest declares. The screen is read only after
 * setup and an idle of the main looper. texts() flattens each list row's view tree into one line.
 * The picture comes from drawing the decor view into a bitmap.
 */
package com.meldator.corp.copytools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric the way Android does: the Application, then the activity that
 * the MAIN/LAUNCHER intent resolves to, through its lifecycle. Prints the screen's title and
 * entries and saves a picture of the window to target/start-screen.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // The resolved name is loaded by reflection; asSubclass throws ClassCastException if the
        // class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Idling runs posted work, such as fragment transactions, before the screen is read.
        ShadowLooper.idleMainLooper();

        // The cast requires the launcher activity to be an AppCompatActivity.
        System.out.println("Screen: " + activity.getTitle() + " - " + ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView builds each row fresh, whether or not the list has
            // laid it out.
            System.out.println("  * " + texts(adapter.getView(i, null, list)));
        }

        View root = activity.getWindow().getDecorView();
        // The decor view needs a nonzero size from layout; createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist for FileOutputStream to open it.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + png.getAbsolutePath());
    }

    /**
     * Collects the text of every TextView under view, depth first in child order, each non-empty
     * text followed by one space. Empty texts and other leaves add nothing, so a row titled 'SMS'
     * with an empty summary yields 'SMS '.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text == null || text.length() == 0 ? "" : text + " ";
        }
        StringBuilder result = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result.toString();
    }
}
