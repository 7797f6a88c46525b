/*
 * Shows a list of sticker image paths as square cells, loading each image through the supplied
 * ImageLoader. Tapping a cell writes its position into this adapter's static selectedIndex and
 * into StickerActivity.selectedIndex, then calls finishWithSelection on the hosting activity. If
 * an interstitial ad has finished loading, that step waits until the ad is closed. The activity
 * passed in must be a StickerActivity, or the cast in the click handler fails.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.StickerActivity;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int index = 0;
    private Activity activity;

    public static int selectedIndex = -1;
    InterstitialAd interstitialAd;
    StickerHolder holder = null;
    ArrayList<String> paths = new ArrayList<>();
    ImageView previewView = null;
    ImageLoader imageLoader;

    public StickerAdapter(Activity activity, ImageLoader load) {
        this.activity = activity;
        this.imageLoader = load;
        loadAd();
    }
    /**
     * Builds a new interstitial and starts loading it. The constructor calls this once, and it is
     * called again after each ad closes so that a later tap has a fresh ad to show.
     */
    private void loadAd()
    {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change what is shown until this is called again.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(position, (StickerHolder) holder);
    }

    private void bindHolder(final int position, final StickerHolder holder) {
        // resetViewBeforeLoading clears a recycled cell so it does not show the previous sticker
        // while the placeholder is up. RGB_565 uses two bytes per pixel instead of four.
        imageLoader.displayImage(paths.get(position), holder.imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.screen_background_light).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        selectedIndex = -1;
        // The click listener is attached once per holder, so it reads the position from this tag
        // rather than capturing one.
        holder.imageView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = null;
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_sticker_list, parent, false);
        holder = new StickerHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.iv_sticker);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.layout = (FrameLayout) view.findViewById(R.id.fl_layout);
        // Makes each cell a square one third of the screen width; for example, a 1080 px wide
        // screen gives 360 by 360 cells.
        int w = AppData.getScreenWidth() / 3;
        holder.layout.setLayoutParams(new LinearLayout.LayoutParams(w, w));

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // With an ad ready, recording the selection and finishing happen only in
                // onAdClosed; otherwise they happen right away.
                if(interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadAd();
                            selectedIndex = Integer.parseInt(String.valueOf(view.getTag()));
                            StickerActivity.selectedIndex = Integer.parseInt(String.valueOf(view.getTag()));
                            ((StickerActivity) activity).finishWithSelection();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    selectedIndex = Integer.parseInt(String.valueOf(view.getTag()));
                    StickerActivity.selectedIndex = Integer.parseInt(String.valueOf(view.getTag()));
                    ((StickerActivity) activity).finishWithSelection();
                }
            }
        });

        return holder;
    }

    public String getSelectedPath() {
        // Uses -1 as "nothing selected" and returns an empty string in that case.
        return selectedIndex != -1 ? paths.get(selectedIndex) : "";
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        FrameLayout layout;

        public StickerHolder(View itemView) {
            super(itemView);
        }
    }
}
