/*
 * Feeds a ViewPager with video list pages. As a state pager adapter it drops fragments whose pages
 * leave the window and asks getItem for fresh ones, and each fresh fragment re-runs the video
 * query when its view is created.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is a new VideoListFragment with the same image loader. The page count is fixed when the
 * adapter is built.
 */
public class VideoPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    int count;
    ImageLoader imageLoader;

    public VideoPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int position) {
        return new VideoListFragment(context,imageLoader);
    }



    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles.
        return null;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild each page rather than reuse existing
        // fragments.
        return POSITION_NONE;
    }



}
