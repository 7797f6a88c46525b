/*
 * Lists theme thumbnails found in the app folder's theme directory as a single sideways-scrolling
 * row, and records the chosen theme in AppData for VideoMakerActivity. createView fixes the prefix
 * and folder, configures the shared ImageLoader and sets up the RecyclerView. Then loadThemes
 * scans the directory, builds ThemeItems and installs a new adapter. Tapping a card's thumbnail
 * toggles it: a visible selection icon clears the AppData theme fields, otherwise selectTheme
 * stores a path derived from the thumbnail URI. The static fields are shared by all instances and
 * replaced by each createView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

public class ThemeMenu {
    /**
     * Null until createView; loadThemes rebuilds it when it is null or empty.
     */
    private static String folderPath;
    /**
     * Empty until createView sets "n"; loadThemes keeps only names that start with this prefix
     * plus "_thumb".
     */
    static String themePrefix;
    /**
     * A new list on each loadThemes call; the adapter copies it, so later changes here do not
     * reach the list on screen.
     */
    public static ArrayList<ThemeItem> themes;
    public static ThemeAdapter themeAdapter;
    InterstitialAd interstitialAd;
    /**
     * Starts with "Select Theme", then holds each distinct category once, in the order the
     * directory listing returns them.
     */
    ArrayList<String> categories;
    Context context;
    Activity activity;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    RecyclerView recyclerView;
    int selectedIndex = 0;
    /**
     * Counts every theme added by loadThemes on this instance; nothing resets it between calls.
     */
    int themeCount = 0;
    /**
     * Thumbnail file names without ".png", in listing order.
     */
    ArrayList<String> thumbNames;

    /**
     * An inner class, so its click handling reaches this menu's interstitialAd, loadAd and
     * selectTheme; it also serves as the click listener for its own cards.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private final Context context;
        ImageLoader imageLoader;
        ArrayList<ThemeItem> items;
        /**
         * The normalised name of the theme in AppData.themePath, or "" when there is none; it is
         * compared with each card's name to decide whether the selection icon shows.
         */
        String selectedName;
        String blankPath;

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ImageView thumb, selectionIcon, thumbBackground;
            public LinearLayout buttonLayout, cardLayout;
            public CustomTextView nameText;
            public FrameLayout frame;
            public LinearLayout cardContent;
            public ImageButton menuButton;

            public ThemeViewHolder(View v) {
                super(v);
            }
        }

        public ThemeAdapter(Context context, ArrayList<ThemeItem> items, ImageLoader imageLoader) {
            this.items = new ArrayList<>();
            this.selectedName = "";
            this.context = context;
            this.items.addAll(items);
            this.imageLoader = imageLoader;
            if (AppData.themePath != null) {
                File selectedFile = new File(AppData.themePath.replace("file://", ""));
                if (selectedFile.exists()) {
                    this.selectedName = selectedFile.getName();
                    this.selectedName = this.selectedName.replaceFirst("^n_", "");
                    this.selectedName = this.selectedName.replace(".png", "");
                    this.selectedName = this.selectedName.replace("thumb_", "");
                }
            }
            // The image drawn behind every thumbnail, a fixed file under the app folder on
            // external storage.
            blankPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";
        }


        @Override
        public int getItemCount() {
            return this.items.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThemeViewHolder viewHolder2 = (ThemeViewHolder) viewHolder;
            if (getItemViewType(position) == 1) {
                bindCard(position, viewHolder2);
            } else if (getItemViewType(position) == 2) {
                bindEmptyCard(viewHolder2);
            }
        }

        private void bindCard(int position, ThemeViewHolder viewHolder) {
            // These options are built on each bind and passed explicitly, so the loader's default
            // options, including its fade-in, do not apply here. RGB_565 stores 2 bytes per pixel
            // instead of 4.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.screen_background_light).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            this.imageLoader.displayImage(this.items.get(position).thumbUrl.toString(), viewHolder.thumb, options);
            this.imageLoader.displayImage("file://" + blankPath, viewHolder.thumbBackground, options);
            // INVISIBLE keeps the button row's space, whereas GONE below removes the selection
            // icon's space.
            if (this.items.get(position).selected) {
                viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buttonLayout.setVisibility(View.INVISIBLE);
            }
            // Ignoring case bridges the capital first letter that loadThemes gives names, e.g.
            // "Gold_2.png" reduces to "Gold_2" and matches "gold_2".
            if (selectedName.equalsIgnoreCase(this.items.get(position).name.replace(".png", "").replace("thumb_", ""))) {
                viewHolder.selectionIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectionIcon.setVisibility(View.GONE);
            }
            viewHolder.cardContent.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(this.items.get(position).name);
            // Holders are recycled, so the tags are reset on each bind; onClick reads the holder
            // and its position back from the clicked view's tag.
            viewHolder.thumb.setTag(viewHolder);
            viewHolder.menuButton.setTag(viewHolder);
            viewHolder.nameText.setTag(viewHolder);
            viewHolder.selectionIcon.setTag(viewHolder);
            viewHolder.frame.setTag(viewHolder);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThemeViewHolder viewHolder = null;
            // Only view type 1 gets a holder; any other type returns null.
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_theme_list, parent, false);
                    viewHolder = new ThemeViewHolder(view);
                    viewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
                    // cardLayout and cardContent look up the same id, so both refer to one view.
                    viewHolder.cardLayout = (LinearLayout) view.findViewById(R.id.llCard);
                    viewHolder.selectionIcon = (ImageView) view.findViewById(R.id.ivSelection);
                    viewHolder.cardContent = (LinearLayout) view.findViewById(R.id.llCard);
                    viewHolder.thumbBackground = (ImageView) view.findViewById(R.id.ivBCard);
                    viewHolder.thumb = (ImageView) view.findViewById(R.id.ivCard);
                    // Thumbnail, frame and name share this adapter as their click listener; only
                    // the thumbnail's id changes the selection in onClick.
                    viewHolder.thumb.setOnClickListener(this);
                    viewHolder.buttonLayout = (LinearLayout) view.findViewById(R.id.llBtnCard);
                    viewHolder.menuButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
                    viewHolder.frame = (FrameLayout) view.findViewById(R.id.flCard);
                    viewHolder.frame.setOnClickListener(this);
                    viewHolder.nameText = (CustomTextView) view.findViewById(R.id.tvCard);
                    viewHolder.nameText.setOnClickListener(this);
                    break;
            }
            return viewHolder;
        }


        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        private void bindEmptyCard(ThemeViewHolder viewHolder) {
        }


        /**
         * Only clicks on R.id.ivCard change the selection. A visible selection icon (visibility 0)
         * clears the AppData selection; otherwise the card is selected.
         */
        @Override
        public void onClick(final View view) {
            final ThemeViewHolder viewHolder = (ThemeViewHolder) view.getTag();
            // Clicks on even positions show a loaded interstitial before the theme is toggled
            if (viewHolder.getPosition() % 2 == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Replaces the used ad before the toggle, so the next even-position
                            // click tests a fresh instance.
                            ThemeMenu.this.loadAd();
                            if (view.getId() == R.id.ivCard) {
                                if (viewHolder.selectionIcon.getVisibility() == View.VISIBLE) {
                                    // Clearing resets the name, path and index together, and the
                                    // return skips the select step.
                                    AppData.selectedThemeName = null;
                                    viewHolder.selectionIcon.setVisibility(View.GONE);
                                    AppData.themePath = null;
                                    AppData.themeIndex = -1;
                                    return;
                                }
                                AppData.selectedThemeName = (String) viewHolder.nameText.getText();
                                // The theme path is the thumbnail URI with "_thumb" removed, e.g.
                                // ".../theme/n_thumb_gold_2.png" becomes ".../theme/n_gold_2.png".
                                ThemeMenu.this.selectTheme(ThemeAdapter.this.items.get(viewHolder.getPosition()).thumbUrl.replace("_thumb", ""));
                            }
                        }
                    });
                    interstitialAd.show();
                } else if (view.getId() == R.id.ivCard) {
                    if (viewHolder.selectionIcon.getVisibility() == View.VISIBLE) {
                        AppData.selectedThemeName = null;
                        viewHolder.selectionIcon.setVisibility(View.GONE);
                        AppData.themePath = null;
                        AppData.themeIndex = -1;
                    } else {
                        AppData.selectedThemeName = (String) viewHolder.nameText.getText();
                        selectTheme(this.items.get(viewHolder.getPosition()).thumbUrl.replace("_thumb", ""));
                    }
                }
            } else if (view.getId() == R.id.ivCard) {
                if (viewHolder.selectionIcon.getVisibility() == View.VISIBLE) {
                    AppData.selectedThemeName = null;
                    viewHolder.selectionIcon.setVisibility(View.GONE);
                    AppData.themePath = null;
                    AppData.themeIndex = -1;
                    return;
                }
                AppData.selectedThemeName = (String) viewHolder.nameText.getText();
                selectTheme(this.items.get(viewHolder.getPosition()).thumbUrl.replace("_thumb", ""));
            }
        }
    }

    static {
        folderPath = null;
        themePrefix = "";
    }

    public ThemeMenu(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts the first ad load so that an ad may be ready by the first even-position click.
        loadAd();
    }

    private void loadAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @SuppressLint({"InflateParams"})
    public View createView() {
        // Order matters here. The prefix and folder come before loadThemes, which matches names
        // and builds paths from them. The loader comes before the adapter uses it, and the
        // RecyclerView lookup comes before initRecycler and loadThemes.
        View view = inflater.inflate(R.layout.layout_preview_theme_menu, null);
        PreferenceManager.getInstance();
        themePrefix = "n";
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name);
        Log.i("==>", "1-- " + folderPath);
        if (context == null) {
            Log.d("context", "mNull");
        }
        initImageLoader();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        initRecycler();
        loadThemes();
        return view;
    }

    private void initImageLoader() {
        // WeakMemoryCache lets cached bitmaps be reclaimed by any garbage collection.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        // ImageLoader is one process-wide instance, so this configuration is shared with every
        // other user of it.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    private void initRecycler() {
        // One span in horizontal orientation gives a single row that scrolls sideways.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadThemes() {
        // Each call starts new lists, so a rescan replaces the earlier results.
        thumbNames = new ArrayList<>();
        categories = new ArrayList<>();
        categories.add("Select Theme");
        themes = new ArrayList<>();
        if (folderPath == null || folderPath.equals("")) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name);
        }
        String themePath = folderPath + "/theme";
        File themeDir = new File(themePath);
        // Fills degreeValues with 0, 10, and so on up to 60. Each value is added before the check,
        // so 60 goes in and then ends the loop after seven entries, long before the 40-step bound.
        AppData.degreeValues.clear();
        int degrees = 0;
        for (int i = 0; i < 40; i++) {
            AppData.degreeValues.add(Integer.valueOf(degrees));
            if (degrees > 50) {
                break;
            }
            degrees += 10;
        }
        if (themeDir.exists()) {
            String[] children = themeDir.list();
            if (children.length > 0) {
                String str = null;
                String temp = null;
                for (String child : children) {
                    str = new File(child).getName();
                    // Thumbnails are named "<prefix>_thumb_<category>_..."
                    if (!str.equals(".nomedia") && str.startsWith(themePrefix + "_thumb")) {
                        thumbNames.add(str.replace(".png", ""));
                        ThemeItem thmItem = new ThemeItem();
                        temp = str.replace(themePrefix + "_thumb_", "");
                        // Needs an underscore after the prefix: "gold_2.png" gives the category
                        // "gold". A name with none makes indexOf return -1 and substring throw.
                        String category = temp.substring(0, temp.indexOf("_"));
                        if (!categories.contains(category)) {
                            categories.add(category);
                        }
                        // Only the first letter is raised, and ".png" stays: "gold_2.png" becomes
                        // "Gold_2.png".
                        thmItem.name = temp.substring(0, 1).toUpperCase() + temp.substring(1);
                        thmItem.thumbUrl = "file://" + themePath + "/" + str;
                        thmItem.selected = false;
                        themes.add(thmItem);
                        themeCount++;
                    }
                }
            }
        }
        // Replaces the static adapter, which keeps its own copy of themes.
        themeAdapter = new ThemeAdapter(context, themes, imageLoader);
        recyclerView.setAdapter(themeAdapter);
    }

    /**
     * Stores the given value as AppData.themePath; from onClick it is the edited thumbnail URI.
     * The activity then gets RESULT_OK and a pager refresh, so the context must be a
     * VideoMakerActivity.
     */
    public void selectTheme(String themeName) {
        AppData.themePath = themeName;
        ((VideoMakerActivity) context).setResult(Activity.RESULT_OK);
        ((VideoMakerActivity) context).refreshPager();
    }
}
