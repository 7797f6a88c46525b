/*
 * Binds one row per item of a MediaStore audio cursor, showing its title. A tap returns that
 * item's file path and a name to the hosting AudioSelectActivity as its result, then finishes the
 * activity. Each row's position is stored as the tag of its clickable cell during binding, and the
 * click handler reads it back to move the same shared cursor there before reading from it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.AudioSelectActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private Context context;
	/**
	 * May be null or closed; getItemCount then reports no rows, so nothing is bound against it.
	 */
	private Cursor cursor;
	int columnCount = 0;
	int selectedPosition = 0;
	InterstitialAd interstitialAd;

	public AudioListAdapter(Context context, Cursor data) {
		this.context = context;
		this.cursor = data;

		setupAd();
	}

	private void setupAd() {
		interstitialAd = new InterstitialAd(context);

		interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}

	/**
	 * Rows redrawn after this read newCursor, since getItemCount and bindRow both go through the
	 * cursor field.
	 */
	public void swapCursor(Cursor newCursor, int pos) {
		cursor = newCursor;
		notifyDataSetChanged();
		selectedPosition = pos;
	}

	@Override
	public int getItemCount() {
		if (cursor != null && !cursor.isClosed()) {
			return cursor.getCount();
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
		AudioViewHolder holder = (AudioViewHolder) h;
		// getItemViewType returns 1 for every position, so each row is bound by bindRow.
		if (getItemViewType(p) == 1) {
			bindRow(p, holder);
		} else if (getItemViewType(p) == 2) {
			bindPlaceholder(holder);
		}
	}

	private void bindRow(int p, AudioViewHolder h) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no TITLE column.
		cursor.moveToPosition(p);

		h.nameView.setText(cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));

		h.cellLayout.setTag(p);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AudioViewHolder holder = null;
		View layout;
		switch (viewType) {
		case 1:
			layout = LayoutInflater.from(context).inflate(
					R.layout.adapter_audio_list, parent, false);
			holder = new AudioViewHolder(layout);
			holder.parentCell = (LinearLayout) layout
					.findViewById(R.id.llGridParentCell);
			holder.cellLayout = (RelativeLayout) layout
					.findViewById(R.id.rlGridCell);
			holder.cellLayout.setOnClickListener(this);
			holder.nameView = (CustomTextView) layout
					.findViewById(R.id.tvDisplayName);
			break;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	private void bindPlaceholder(AudioViewHolder holder) {
	}

	@Override
	public void onClick(View v) {
		handleItemClick(v);
	}

	private void handleItemClick(View v) {
		// context must be an AudioSelectActivity, because it is cast to one to set the result and
		// finish.
		if (v.getId() == R.id.rlGridCell) {
			// The tag is the boxed position set in bindRow; for example, 3 becomes the string "3"
			// and parses back to 3.
			cursor.moveToPosition(Integer.parseInt(String.valueOf(v.getTag())));
			String data = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			Intent intent = new Intent();
			intent.putExtra("audiopath", data);
			// The name is read by column index 2 rather than by column name, so it depends on the
			// column order of the query that built the cursor.
			intent.putExtra("audioname", cursor.getString(2));

			((AudioSelectActivity) context).setResult(Activity.RESULT_OK,
					intent);
			((AudioSelectActivity) context).finish();

		}
	}

	public static class AudioViewHolder extends RecyclerView.ViewHolder {
		CustomTextView nameView;
		LinearLayout parentCell;
		RelativeLayout cellLayout;

		public AudioViewHolder(View itemView) {
			super(itemView);
		}
	}
}
