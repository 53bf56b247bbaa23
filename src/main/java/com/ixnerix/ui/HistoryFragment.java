/*
 * Shows the call log as a list of CallInfo rows, the highest _id first. Each time the fragment
 * resumes, a low-priority background thread reads every row of reddialer_call_log into memory,
 * then posts one Runnable through the handler created in onCreate. That Runnable refills the
 * RecentListAdapter on the main thread and starts a PhotoLoaderThread for the same list. Tapping a
 * row pops back to the dial screen and hands its number to DialpadActivity.SetNumberTask.
 */
package com.ixnerix.ui;

import android.app.ListFragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;

import com.ixnerix.dialerplus.DialpadActivity;
import com.ixnerix.recent.RecentListAdapter;
import com.ixnerix.recent.PhotoLoaderThread;
import com.pelrelor.prefs.CallInfo;
import com.pelrelor.prefs.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public final class HistoryFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Built in onViewCreated, which the lifecycle runs before onResume, so the posted refill finds
     * it in place.
     */
    private RecentListAdapter adapter;
    /**
     * Bound to the main thread because onCreate runs there; the loader thread uses it to hand its
     * results to the UI.
     */
    private Handler handler;

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.handler = new Handler();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        this.adapter = new RecentListAdapter(getActivity(), getListView());
        getListView().setAdapter(this.adapter);
        // A null divider and zero height together remove the separator lines between rows.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        this.getListView().setOnItemClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume. The whole table is read off the UI thread at lowest priority, and
        // only the finished list crosses back through the handler.
        new Thread() {
            @Override
            public final void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

                // Load everything into memory
                final DatabaseHelper dbHelper = new DatabaseHelper(HistoryFragment.this.getActivity());
                final List<CallInfo> callInfos = new ArrayList<CallInfo>();
                final SQLiteDatabase db = dbHelper.getReadableDatabase();

                // The whole table is read with no limit, ordered so the row with the highest _id
                // comes first.
                Cursor c = db.rawQuery("select * from reddialer_call_log ORDER BY _id DESC", null);
                // A null cursor or an empty table skips the loop and posts an empty list, which
                // still clears the adapter.
                if (c != null && c.moveToFirst()) {
                    do {
                        CallInfo callInfo = new CallInfo();
                        // Each column is found by name, so the column order of select * does not
                        // matter.
                        callInfo.id = c.getInt(c.getColumnIndex("_id"));
                        callInfo.calleeName = c.getString(c.getColumnIndex("callee_name"));
                        callInfo.calleeNumber = c.getString(c.getColumnIndex("callee_number"));
                        callInfo.type = c.getInt(c.getColumnIndex("callee_type"));
                        callInfo.numberType = c.getString(c.getColumnIndex("callee_number_type"));
                        callInfo.dateTime = c.getString(c.getColumnIndex("callee_date_time"));
                        callInfo.duration = c.getString(c.getColumnIndex("callee_duration"));

                        callInfos.add(callInfo);
                    } while (c.moveToNext());
                }

                if (c != null)
                    c.close();
                // Cursor and database are closed before the post, so the UI step only touches
                // plain CallInfo objects.
                db.close();

                // Update GUI
                HistoryFragment.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Clearing first keeps repeated resumes from duplicating rows. The
                        // selection state is reset on every entry.
                        HistoryFragment.this.adapter.clear();
                        RecentListAdapter recentAdapter = HistoryFragment.this.adapter;
                        for (int i = 0; i < callInfos.size(); i++) {
                            CallInfo callInfo = callInfos.get(i);
                            callInfo.selected = false;
                            recentAdapter.add(callInfo);
                        }

                        // This Handler is made inside the posted Runnable, so it belongs to the
                        // main thread; PhotoLoaderThread gets it along with the adapter and the
                        // same list.
                        final Handler handler = new Handler();
                        new PhotoLoaderThread(recentAdapter, callInfos, handler).start();
                        // Any exception from setListShown(true) is printed and swallowed, so the filled
                        // adapter stays in place.
                        try {
                            HistoryFragment.this.setListShown(true);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes DialpadActivity hosts this fragment.
        final DialpadActivity dialpadActivity = (DialpadActivity) this.getActivity();
        final CallInfo callInfo = this.adapter.getItem(position);
        final String number = callInfo.calleeNumber;
        // Nothing happens while the activity has no dialpadFragment. Otherwise the number goes to
        // DialpadActivity.SetNumberTask after a 100 ms delay.
        if (dialpadActivity.dialpadFragment != null) {
            {
                // popBackStack only queues the pop, so the number is passed on later through the
                // activity's handler instead of being set at once.
                dialpadActivity.getFragmentManager().popBackStack();
                dialpadActivity.handler.postDelayed(new DialpadActivity.SetNumberTask(dialpadActivity, number), 100);
            }
        }
    }
}
