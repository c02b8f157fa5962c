/*
 * Checks that the Tutorial entry starts TutorialActivity, whose pager holds three pages taking
 * their title and text from the tutorial strings. It also checks that after the activity's state
 * is saved and restored, the pager returns to the same page, showing that page's own slide. text()
 * reads a view from the fragment the pager's adapter returns for the current item.
 */
package com.meldator.corp.copytools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.meldator.corp.copytools.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TutorialTest extends AppTestBase {

    @Test
    public void tutorialEntryOpensPagesThatSwipe() {
        start();
        click("Tutorial");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records the started intent without launching it, so the test builds the
        // activity from that intent.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        idle();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.tutorial_title_1), text(pager, R.id.title));
        assertEquals(app.getString(R.string.tutorial_text_1), text(pager, R.id.text));

        // Passing false switches page without animation; idle lets the new page's fragment create
        // its view.
        pager.setCurrentItem(1, false);
        idle();
        assertEquals(app.getString(R.string.tutorial_title_2), text(pager, R.id.title));
    }

    @Test
    public void tutorialRestoredAfterTheProcessDiedShowsEachPagesOwnSlide() {
        Intent intent = new Intent(app, TutorialActivity.class);
        ActivityController<TutorialActivity> first = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        ((ViewPager) first.get().findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        Bundle saved = new Bundle();
        // Pausing, saving and stopping mimic the activity going to the background; the bundle is
        // what Android keeps if the process dies.
        first.pause().saveInstanceState(saved).stop();

        // A new activity set up with the saved bundle restores as after process death. It is
        // expected on page 1 with the second title, not the first page's slide.
        TutorialActivity restored = Robolectric.buildActivity(TutorialActivity.class, intent).setup(saved).get();
        idle();
        ViewPager pager = (ViewPager) restored.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.tutorial_title_2), text(pager, R.id.title));
    }

    /**
     * The adapter is expected to return the fragment for the current position, whose view holds
     * the title and text.
     */
    private static String text(ViewPager pager, int id) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }
}
