/*
 * Stand-in for the design library's Snackbar: a bar holding one TextView (the app's
 * snackbar_text id), shown at the bottom of the screen's content and taken away after its time.
 */
package android.support.design.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnerix.plus.R;

public class Snackbar {
    /** The bar's view. */
    public final FrameLayout c;
    private final ViewGroup parent;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        c = new FrameLayout(context);
        c.setBackgroundResource(R.color.snackbar);
        TextView textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        textView.setPadding(24, 24, 24, 24);
        c.addView(textView);
    }

    /**
     * Makes a bar for the screen that holds the view. The duration is -2 (stays), -1 (short) or 0
     * (long).
     */
    public static Snackbar a(View view, CharSequence text, int duration) {
        View content = view.getRootView().findViewById(android.R.id.content);
        return new Snackbar((ViewGroup) (content != null ? content : view.getRootView()), text, duration);
    }

    /** Shows the bar. */
    public void g() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parent.addView(c, params);
        if (duration != -2) {
            c.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(c);
                }
            }, duration == -1 ? 1500 : 2750);
        }
    }
}
