/*
 * Music picker screen that shows audio pages in a ViewPager and, in one mode, a search box. The
 * "mindex" extra picks the mode: a nonzero value adds the search menu, and it is also handed to
 * AudioPagerAdapter with a page count of 1. Each change to the search text is sent as a local
 * "searchmusic" broadcast with the text under "message". Going back always ends the screen with
 * RESULT_CANCELED. A banner ad loads only with a network connection and follows the pause, resume
 * and destroy lifecycle.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import national.communication.marriagephotovideomaker.R;

import unnamed.AdUtils;
import unnamed.AudioPagerAdapter;
import unnamed.AdRequest;

public class AudioSelectActivity extends AppCompatActivity {

    ViewPager viewPager;
    AudioPagerAdapter pagerAdapter;

    /**
     * Number of pages handed to AudioPagerAdapter.
     */
    int pageCount = 1;
    Activity activity = AudioSelectActivity.this;
    Toolbar toolbar;
    TextView titleText;

    RelativeLayout backLayout;
    AdView adView;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_select);

        context = AudioSelectActivity.this;
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);

        titleText = (TextView) findViewById(R.id.textView);
        titleText.setText("Select Music");

        // The search view is styled and given its listener only when the search item is clicked.
        // That item exists only when mindex is nonzero.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_search) {
                    MenuItem myActionMenuItem = toolbar.getMenu().findItem(R.id.action_search);
                    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);

                    SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                    searchEditText.setHintTextColor(Color.WHITE);
                    searchEditText.setTextColor(Color.WHITE);

                    View searchViewTemp = searchView.findViewById(R.id.search_plate);
                    searchViewTemp.setBackgroundColor(getResources().getColor(R.color.primary_color));

                    searchView.setQueryHint("Search Music");
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {

                            // Returning false leaves submit to the SearchView's default handling;
                            // filtering happens on each text change instead.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {

                            // the music list listens for this broadcast to filter itself
                            Intent intent = new Intent("searchmusic");
                            intent.putExtra("message", s);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            return false;
                        }
                    });
                }
                // Every menu click is reported as handled.
                return true;
            }
        });

        initBackButton();

        int mIndex = getIntent().getIntExtra("mindex",0);

        // Any existing items are cleared first, so inflating menu_music never duplicates them. A
        // zero index leaves the toolbar with no menu.
        if (mIndex != 0)
        {
            if (toolbar.getMenu() != null)
            {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.menu_music);
        }else {
            if (toolbar.getMenu() != null)
            {
                toolbar.getMenu().clear();
            }

        }


        initViewPager(mIndex);

        initBannerAd();
    }

    private void initBackButton() {

        backLayout = (RelativeLayout) findViewById(R.id.layBack);
        backLayout.setOnClickListener(backClickListener);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void initViewPager(int mIndex) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new AudioPagerAdapter(getSupportFragmentManager(), pageCount, context, mIndex);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {

        // The caller always sees a cancelled result on back; the screen finishes without calling
        // super.onBackPressed.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    private void initBannerAd() {
        adView = (AdView) findViewById(R.id.mAdView);
        // The banner loads only with a network connection; otherwise it is hidden.
        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
