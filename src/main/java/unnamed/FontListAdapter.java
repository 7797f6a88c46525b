/*
 * Lists a fixed set of six fonts, drawing each name in its own typeface loaded from the app's
 * assets. A tap hands the chosen Typeface and its asset path to
 * PhotoEditorActivity.setTextTypeface. A row's position is kept as its cell's tag and indexes both
 * fontNames and fontPaths.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.PhotoEditorActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private Context context;
	/**
	 * Parallel to fontPaths: index i of each describes the same font. getItemCount uses this
	 * array's length, so both arrays must stay equally long.
	 */
	public static String[] fontNames = { "MyRaid Pro", "Curlz MT", "Chiller",
			"Forte", "Gigi Regular", "Harrington" };

	public static String[] fontPaths = { "font/myriad_pro.ttf",
			"font/curlz.ttf", "font/chiller.ttf", "font/forte.ttf",
			"font/gigi.ttf", "font/harington.ttf" };

	public FontListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return fontNames.length;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
		FontViewHolder holder = (FontViewHolder) h;
		if (getItemViewType(p) == 1) {
			bindFont(p, holder);
		
		} 
	}

	private void bindFont(int p, FontViewHolder h) {
		h.nameView.setText(fontNames[p]);
		// The typeface is created from the asset again on every bind; no instance is cached.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPaths[p]);
		if (tf!=null) {
			h.nameView.setTypeface(tf);
		}
		h.cellLayout.setTag(p);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only view type 1 is inflated; getItemViewType returns 1 for every position, so a null
		// holder is never returned here.
		FontViewHolder holder = null;
		View              layout;
		switch (viewType) {
			case 1:
				layout = LayoutInflater.from(context)
						.inflate(R.layout.adapter_font_list, parent, false);
				holder = new FontViewHolder(layout);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlGridCell: {
				// The tag set in bindFont, parsed back into the index of fontPaths.
				int position = Integer.parseInt(String.valueOf(v.getTag()));
                
                Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
             
				// context must be a PhotoEditorActivity, as it is cast to one before the call.
				if (tf!=null) {
									
					((PhotoEditorActivity)context).setTextTypeface(tf,fontPaths[position]);
				}
				
			}
			break;

		}
	}
	public static class FontViewHolder extends RecyclerView.ViewHolder {
		CustomTextView nameView;
		LinearLayout      parentCell;
		RelativeLayout    cellLayout;

		public FontViewHolder(View itemView) {
			super(itemView);
		}
	}

}
