/*
 * Robolectric tests that the dial pad's menu opens the about screen showing version 1.0, and that
 * a snackbar shows its text in white.
 */
package com.ixnerix.dialerplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.ixnerix.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSnackbarTest {

    @Test
    public void theDialPadMenuOpensAboutWithTheVersion() {
        new Host(RuntimeEnvironment.getApplication()).offline();
        DialpadActivity pad = Robolectric.buildActivity(DialpadActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(pad);
        // onOptionsItemSelected starts AboutActivity for any item, so item 0 leads there.
        pad.onCreateOptionsMenu(menu);
        MenuItem about = menu.getItem(0);
        assertEquals("About", about.getTitle().toString());
        pad.onOptionsItemSelected(about);
        // Robolectric records the started intent rather than opening the screen, so the test
        // builds AboutActivity from that intent itself.
        Intent started = shadowOf(pad).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void aSnackbarShowsItsTextInWhiteOnTheScreen() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Any view on the screen can serve as the anchor; the snackbar's text view is then looked
        // up by its id.
        NotificationHelper.showSnackbar(screen.findViewById(R.id.version), "Saved");
        TextView text = (TextView) screen.findViewById(R.id.snackbar_text);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(true, text.isShown());
    }
}
