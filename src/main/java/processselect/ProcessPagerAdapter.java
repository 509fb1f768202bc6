package processselect;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevel.emulator.R;

import app.zalbevel.support.ZalbeVelHelper;

/**
 * Pager of exactly two process pages whose types and titles come from pageSpec.
 */
public final class ProcessPagerAdapter extends FragmentStatePagerAdapter {
    public final ZalbeVelHelper pageSpec;

    /**
     * Indexed by position in instantiateItem but by page type in createPage.
     */
    public final ProcessSelectBaseFragment[] pages;

    public ProcessPagerAdapter(FragmentManager fragmentManager, ZalbeVelHelper pageSpec) {
        super(fragmentManager);
        this.pageSpec = pageSpec;
        this.pages = new ProcessSelectBaseFragment[2];
    }

    @Override
    public final int getCount() {
        // Fixed at two, matching the size of pages.
        return 2;
    }

    @Override
    public final String getPageTitle(int position) {
        // Titles are read from the String array in pageSpec.state by position.
        return ((String[]) pageSpec.state)[position];
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ProcessSelectBaseFragment[] pages = this.pages;
        // Check if item cached before instantiating
        ProcessSelectBaseFragment page = pages[position];
        // A cached page is returned as is, so later calls never repeat the transaction below.
        if (page != null) return page;

        // Whichever fragment is used, from the list or newly created, becomes the cached page.
        return pages[position] = (ProcessSelectBaseFragment) super.instantiateItem(container, position);
    }

    @Override
    public final Fragment getItem(int position) {
        return createPage(position);
    }

    /**
     * Maps a position to its page type through pageSpec.owner and returns the cached page or a new
     * one.
     */
    public final ProcessSelectBaseFragment createPage(int position) {
        // Find the cached fragment for a given position
        int pageType = ((int[]) pageSpec.owner)[position];

        ProcessSelectBaseFragment page = pages[pageType];

        if (page == null) {
            switch (pageType) {
                case 0:
                    page = new ProcessSelectFragment(); break;
                case 1:
                    page = new ProcessSelectFragment(); break;
                default:
                    // Only types 0 and 1 are known; any other type yields null.
                    return null;
            }
            // Both page types share the same layout
            page.layoutRes = R.layout.fragment_new_process;
            page.pageType = pageType;
        }
        return page;
    }

}
