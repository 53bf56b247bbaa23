/*
 * Checks the update checker: the prompt the dial pad shows and its store link, what the version
 * fetch reports when nothing can be reached, how often a newer version prompts, and how version
 * names compare. recorder turns each listener callback into a short word in heard, so a test can
 * compare the whole sequence as one string.
 */
package com.melvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixnerix.dialerplus.DialpadActivity;
import com.ixnerix.dialerplus.Host;
import com.melvarex.prompt.SkipVersionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * A Host is made from this application only to take the network away or to run its stepping
     * loop.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final UpdateListener recorder = new UpdateListener() {
        public void showUpdatePrompt(String newVersion) { heard.add("prompt " + newVersion); }
        public void onPromptSkipped() { heard.add("skipped"); }
        public void onUpToDate(String newVersion) { heard.add("up to date"); }
        public void onInvalidVersion() { heard.add("invalid"); }
        public void onConnectionError() { heard.add("connection error"); }
        public void onPageNotFound() { heard.add("not found"); }
        public void onVersionNotFound() { heard.add("no version"); }
    };

    @Test
    public void theDialPadPromptsForANewerVersionAndUpdateOpensTheStorePage() {
        new Host(app).offline();
        DialpadActivity pad = Robolectric.buildActivity(DialpadActivity.class).setup().get();
        // Building the dial pad registers it as the checker's static activity.
        assertEquals(pad, UpdateChecker.activity);
        UpdateChecker.resultListener.onNewVersion("9.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of VoIP Dialer is available on Google Play.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ixnerix.plus", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNothingAnsweringOnTheStoresHostTheCheckEndsInAConnectionError() {
        new UpdateChecker(activity, recorder);
        UpdateChecker.startVersionCheck();
        // The loop steps the looper and gives the fetch thread real time until any callback
        // arrives.
        new Host(app).runUntil(() -> !heard.isEmpty());
        assertEquals("[connection error]", heard.toString());
    }

    @Test
    public void aStoreOtherThanPlayOrAmazonIsIgnored() {
        // With a null first argument the finished task reports nothing to the listener.
        VersionFetchTask task = new VersionFetchTask(null, new UpdateChecker(activity, recorder), activity);
        task.execute();
        new Host(app).runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("[]", heard.toString());
    }

    @Test
    public void aVersionPromptsOnTheFirstAndEveryFifthCheckUnlessSkipped() {
        UpdateChecker checker = new UpdateChecker(activity, recorder);
        for (int i = 0; i < 6; i++) {
            // Six reports of the same version: the 1st and the 6th prompt, while the four between
            // are skipped.
            checker.onNewVersion("2.0");
        }
        // Marks 3.0 as skipped, so its report afterwards is skipped too, and 1.0 is older than the
        // installed version, giving up to date.
        new SkipVersionListener(UpdateChecker.activity, "3.0").onClick(null, 0);
        checker.onNewVersion("3.0");
        checker.onNewVersion("1.0");
        assertEquals("[prompt 2.0, skipped, skipped, skipped, skipped, prompt 2.0, skipped, up to date]", heard.toString());
    }

    private boolean newer(String installed, String offered) {
        // Sets the installed version name that isUpdateAvailable reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
        return VersionChecker.isUpdateAvailable(activity, offered);
    }

    @Test
    public void versionsCompareByNumberPartAndLengthAndNonNumericPartsCountAsEqual() {
        // Parts compare as numbers, so 10 beats 9; with equal parts the longer name is newer; the
        // part 3b is not numeric and counts as equal to 2, so 1.3b is not newer than 1.2.
        assertTrue(newer("1.9", "1.10"));
        assertTrue(newer("1.2", "1.2.1"));
        assertFalse(newer("1.2.1", "1.2"));
        assertFalse(newer("1.2", "1.3b"));
    }
}
