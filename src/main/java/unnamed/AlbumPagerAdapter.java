/*
 * Supplies the pages of a ViewPager, each a new AlbumGridFragment for the same album. As a state
 * pager adapter it drops fragments whose pages leave the window and asks getItem for new ones when
 * they return.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * All count pages show the same album grid, built from imageLoader and albumIndex. albumIndex must be a
 * valid index into AppData.albums, because AlbumGridFragment reads it there.
 */
public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
    int count = 0, albumIndex;
    Context context;
    ImageLoader imageLoader;
    FragmentManager fragmentManager;

    public AlbumPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader, int albumIndex) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }

    @Override
    public Fragment getItem(int position) {
        return new AlbumGridFragment(context, imageLoader, albumIndex);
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
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
        // existing fragments.
        return POSITION_NONE;
    }


}
