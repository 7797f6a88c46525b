/*
 * Every page is a new AudioListFragment on the same context, and the count is fixed at
 * construction. Returning POSITION_NONE from getItemPosition makes notifyDataSetChanged rebuild
 * all pages.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class AudioPagerAdapter extends FragmentStatePagerAdapter {
    int count, mode = 0;
    Context context;

    public AudioPagerAdapter(FragmentManager fm, int count, Context context,int mode) {
        super(fm);
        this.context = context;
        this.mode = mode;
        this.count = count;

    }

    @Override
    public Fragment getItem(int position) {
        return new AudioListFragment(context);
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
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
