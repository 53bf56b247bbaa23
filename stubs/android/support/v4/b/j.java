/*
 * Stand-in for the support library's fragment under the name the code calls
 * (android.support.v4.b.j): a framework android.app.Fragment whose lifecycle calls go to the
 * support names.
 */
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {
    /** The host activity while the fragment is attached, else null. */
    public android.support.v7.app.c A;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        A = (android.support.v7.app.c) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        A = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        n();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onResume. */
    public void n() {
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** The host activity. */
    public final Activity h() {
        return getActivity();
    }
}
