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
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final FrameLayout view;
    private final ViewGroup parent;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new FrameLayout(context);
        view.setBackgroundResource(R.color.snackbar);
        TextView textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        textView.setPadding(24, 24, 24, 24);
        view.addView(textView);
    }

    /** Makes a bar for the screen that holds the view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        View content = view.getRootView().findViewById(android.R.id.content);
        return new Snackbar((ViewGroup) (content != null ? content : view.getRootView()), text, duration);
    }

    /** The bar's view. */
    public View getView() {
        return view;
    }

    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parent.addView(view, params);
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            }, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }
}
