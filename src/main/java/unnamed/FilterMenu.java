/*
 * Builds a horizontal row of filter previews for the video maker from a stored image. A tap stores
 * the chosen filter index in AppData and asks the activity to refresh its pager. The context must
 * be a VideoMakerActivity, because both the tap handler and the thumbnail setup cast it. A tap on
 * an even index first shows a loaded interstitial ad and refreshes only after the ad is closed; a
 * tap on an odd index refreshes at once.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;

/**
 * Filter thumbnail menu for the video maker
 */
public class FilterMenu {

    Context context;
    LayoutInflater inflater;
    LinearLayout thumbContainer;

    InterstitialAd interstitialAd;

    // Creates a new interstitial ad and starts loading it
    private void initAd(){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Starts loading the first ad when the menu is built.
     */
    public FilterMenu(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAd();
    }

    int filterIndex = 0;

    View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in loadThumbnails is the position in the name list, so the index picks
            // the filter and, by its parity, whether an ad is shown. Example: a tap on Aamro
            // stores 2 and can show an ad; a tap on Grayscale stores 1 and refreshes at once.
            AppData.filterIndex = Integer.parseInt(String.valueOf(v.getTag()));
            if (AppData.filterIndex%2 == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Loads a fresh ad for the next even-index tap before refreshing.
                            initAd();
                            ((VideoMakerActivity) context).refreshPager();
                        }
                    });
                    interstitialAd.show();
                } else {
                    ((VideoMakerActivity) context).refreshPager();
                }
            } else {
                ((VideoMakerActivity) context).refreshPager();
            }
        }
    };

    @SuppressLint("InflateParams")
    public View createView() {
        View editscreen = inflater.inflate(R.layout.layout_preview_filter_menu, null);

        // loadThumbnails adds views to this container, so the container must be found first.
        thumbContainer = (LinearLayout) editscreen.findViewById(R.id.ll_hs_container);
        loadThumbnails();
        return editscreen;
    }

    private void loadThumbnails() {
        String filepath = Environment.getExternalStorageDirectory().getPath() + "/"
                + context.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";

        // If the image file is absent, no thumbnails are added and the row stays empty.
        boolean fileExists = new File(filepath).exists();

        if (fileExists) {
            Bitmap thumb = BitmapFactory.decodeFile(filepath);
            // Previews are cut to 100 by 100 pixels before filtering, so each of the nine filters
            // runs on a small bitmap.
            Bitmap previewBitmap = ThumbnailUtils.extractThumbnail(thumb, 100, 100);
            final BitmapFilter bitmapFilter = new BitmapFilter(context, previewBitmap);
            final String[] nameArr = new String[]{"Original", "Grayscale", "Aamro", "Solarise", "Gradient", "Posterise", "Rescale", "Exposure", "Vignette" };
            ((VideoMakerActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i=0; i<nameArr.length; i++) {
                        LinearLayout singleThumbView = new LinearLayout(context);
                        singleThumbView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        View view = ((VideoMakerActivity)context).getLayoutInflater().inflate(R.layout.adapter_filter_thumb, null);
                        LinearLayout llThumb = (LinearLayout) view.findViewById(R.id.llThumb);

                        CustomTextView textView = (CustomTextView) view.findViewById(R.id.tvTitle);
                        textView.setText(nameArr[i]);
                        ImageView imageView = (ImageView) view.findViewById(R.id.ivThumb);
                        // The loop index is also the filter number, so the order of the name list
                        // must match the filter numbering.
                        Bitmap filtered = bitmapFilter.apply(i, true);
                        filtered = ImageUtils.addPadding(filtered, 10);
                        imageView.setImageBitmap(filtered);

                        // The tag carries the index that thumbClickListener reads back.
                        llThumb.setTag(i);
                        llThumb.setOnClickListener(thumbClickListener);

                        // Each preview sits in its own LinearLayout wrapper inside the container.
                        singleThumbView.addView(view);
                        thumbContainer.addView(singleThumbView);
                    }
                }
            });
        }
    }
}
