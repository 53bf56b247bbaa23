/*
 * Stand-in for the support library's activity base under the name the code calls
 * (android.support.v7.app.c): a plain android.app.Activity whose fragment manager is the
 * framework's, reached through the support names below.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.b.j;
import android.support.v4.b.n;

public class c extends Activity {

    /** The fragment manager. */
    public n c() {
        return new n(getFragmentManager());
    }

    /** Starts an activity for a fragment, so that the result comes back to that fragment. */
    public void a(j fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
