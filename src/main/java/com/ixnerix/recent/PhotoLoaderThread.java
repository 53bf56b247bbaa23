package com.ixnerix.recent;

import android.os.Handler;
import android.os.Process;

import com.ixnerix.util.ContactUtils;
import com.pelrelor.prefs.CallInfo;
import com.pelrelor.prefs.EncodedImage;

import java.util.List;

/**
 * Looks up each call's contact photo by number, stores it Base64-encoded in the adapter under the
 * call's row id, then requests one refresh.
 */
final public class PhotoLoaderThread extends Thread {

	final RecentListAdapter adapter;

	final List<CallInfo> calls;

	final Handler handler;

	EncodedImage photo;

	public PhotoLoaderThread(RecentListAdapter adapter, List<CallInfo> calls,
			Handler handler) {
		super();
		this.adapter = adapter;
		this.calls = calls;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Lowest priority keeps the contact lookups from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

		for (int i = 0; i < calls.size(); i++) {
			final CallInfo info = calls.get(i);

			photo = ContactUtils.lookupContact(info.calleeNumber, adapter.context,
					false);
			// Only the contacts' own photos are stored; other rows keep the placeholder.
			if (photo.hasPhoto) {
				final String encoded = ContactUtils.encodeBitmap(photo.toBitmap());
				synchronized (adapter.photos) {
					adapter.photos.append(info.id, encoded);
				}
			}
		}

		// Posted once after the whole list, so the adapter redraws on the handler's thread only
		// after every entry is done.
		handler.post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}
}
