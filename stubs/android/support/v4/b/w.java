/*
 * Stand-in for the support library's list fragment under the name the code calls
 * (android.support.v4.b.w): a fragment whose view is one ListView, hidden until a(true, ...).
 */
package android.support.v4.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class w extends j {
    private ListView list;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        list = new ListView(h());
        list.setVisibility(View.GONE);
        return list;
    }

    /** The list. */
    public final ListView F() {
        return list;
    }

    /** Shows or hides the list. */
    public final void a(boolean shown, boolean animate) {
        list.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
