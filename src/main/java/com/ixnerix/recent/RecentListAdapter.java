/*
 * Binds call-log entries to list rows that show the number, a line with duration, time and date,
 * and an avatar. It also holds the id-keyed photo cache that PhotoLoaderThread fills in the
 * background. Scroll state comes from the listener registered in the constructor and decides
 * whether getView decodes cached photos or shows the placeholder. Returning to idle triggers a
 * rebind, so rows then pick up their photos. Rows reuse inflated views through a ViewHolder stored
 * in each view's tag.
 */
package com.ixnerix.recent;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnerix.plus.R;
import com.ixnerix.util.ContactUtils;
import com.ixnerix.widgets.RoundedImageView;
import com.pelrelor.prefs.CallInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public final class RecentListAdapter extends ArrayAdapter<CallInfo> implements
		AbsListView.OnScrollListener {

	/**
	 * Keyed by CallInfo.id; values are Base64 images written by PhotoLoaderThread from another
	 * thread, so both sides lock it.
	 */
	SparseArray<String> photos;
	Context context;

	/**
	 * The ListView is used only to register this adapter as its scroll listener; the adapter keeps
	 * no reference to it.
	 */
	public RecentListAdapter(final Context context, final ListView listView) {
		super(context, R.layout.recent_list_item);
		this.context = context;
		photos = new SparseArray<String>();

		listView.setOnScrollListener(this);
	}

	/**
	 * True while the user touches or flings the list; getView reads it to skip Base64 decoding
	 * during motion.
	 */
	private boolean scrolling = false;

	/**
	 * Formats a millisecond timestamp string as a locale time; any parse or format failure yields
	 * an empty string instead of throwing.
	 */
	private static CharSequence formatTime(final String time) {
		final DateFormat df = DateFormat.getTimeInstance();
		String text = "";
		try {
			text = df.format(new Date(Long.parseLong(time)));
		} catch (final Exception e) {

		}
		return text;
	}

	/**
	 * Same as formatTime but with the locale's date format, giving the date half of one dateTime.
	 */
	private static CharSequence formatDate(final String time) {
		final DateFormat df = DateFormat.getDateInstance();
		String text = "";
		try {
			text = df.format(new Date(Long.parseLong(time)));
		} catch (final Exception e) {

		}
		return text;
	}

	@Override
	protected final void finalize() throws Throwable {
		photos.clear();
		super.finalize();
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final ViewHolder holder;

		View view;

		// A recycled view already carries its holder in the tag, so the findViewById lookups
		// happen only on first inflation.
		if (convertView == null) {

			view = LayoutInflater.from(context).inflate(
					R.layout.recent_list_item, null);

			holder = new ViewHolder();

			holder.nameView = (TextView) view.findViewById(R.id.avater_name);

			holder.avatarView = (RoundedImageView) view
					.findViewById(R.id.avater);

			holder.durationView = (TextView) view.findViewById(R.id.duration);

			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		final CallInfo entry = getItem(position);

		holder.nameView.setText(entry.calleeNumber);

		// duration is shown as a length and dateTime as a clock time and date. duration must parse
		// as a long or this line throws.
		holder.durationView.setText(new StringBuilder().append(getTimeText(Long.parseLong(entry.duration)))
				.append(", ")
				.append(formatTime(entry.dateTime))
				.append(", ")
				.append(formatDate(entry.dateTime)).toString());

		// While scrolling, no cache lookup or decode happens; the placeholder is set, and the
		// rebind at idle replaces it.
		if (!scrolling) {
			// Any exception from the lookup or decode is swallowed so one bad entry does not stop
			// the row from being returned.
			try {
				final String photo;
				// Locks the same object as PhotoLoaderThread's append, so a read never overlaps a
				// write to the SparseArray.
				synchronized (photos) {
					photo = photos.get(entry.id);
				}
				if (photo != null) {
					holder.avatarView.setImageBitmap(ContactUtils
							.decodeBase64Bitmap(photo));
				} else {
					holder.avatarView.setImageBitmap(BitmapFactory
							.decodeResource(context.getResources(),
									R.mipmap.ic_avater));
				}
			} catch (final Exception ignore) {

			}
		} else {
			holder.avatarView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.mipmap.ic_avater));
		}

		return view;
	}

	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		switch (scrollState) {
		// At idle, rebinding the visible rows lets getView load the photos it skipped while
		// scrolling.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrolling = false;
			notifyDataSetChanged();

			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			scrolling = true;
			break;
		}
	}

	/**
	 * Turns milliseconds into hours, minutes and seconds, dropping zero hours and minutes; 3725000
	 * ms gives 3725 s, hrs 1, min 2, sec 5, so "01 hrs 02 mins 05 secs", while 60000 gives "01
	 * mins 0 secs".
	 */
	private String getTimeText(long elapsedTime){

		long elapsed=(long)(elapsedTime/1000D);//ms->s
		DecimalFormat hhmmss=new DecimalFormat("00");//two digits
		int hrs=(int)( elapsed/3600 );
		// Subtracting the whole hours first keeps minutes in 0..59.
		int min=(int)( ((elapsed-hrs*60*60)/60) );
		int sec=(int)( elapsed%60 );

		StringBuilder builder=new StringBuilder();
		if(hrs>0){
			builder.append(hhmmss.format(hrs))
			.append(" hrs ");
		}
		if(min>0){
			builder.append(hhmmss.format(min))
			.append(" mins ");
		}
		if(sec==0){
			builder.append("0 secs");
		}else{
			builder.append(hhmmss.format(sec))
			.append(" secs");
		}
		return  builder.toString();
	}

	/**
	 * Caches the three child views of one row layout.
	 */
	private final class ViewHolder {

		TextView nameView;
		TextView durationView;

		RoundedImageView avatarView;
	}
}
