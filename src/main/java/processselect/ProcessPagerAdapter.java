package processselect;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.z_2;
import androidx.lifecycle.Lifecycle;

import com.zalbevel.emulator.R;

import util.ValuePair;

import java.util.ArrayList;

/**
 * Pager of exactly two process pages whose types and titles come from pageSpec.
 */
public final class ProcessPagerAdapter extends z_2 {
    public final ValuePair pageSpec;

    /**
     * Indexed by position in e but by page type in createPage.
     */
    public final ProcessSelectBaseFragment[] pages;

    public ProcessPagerAdapter(FragmentManager fragmentManager, ValuePair pageSpec) {
        super(fragmentManager);
        this.pageSpec = pageSpec;
        this.pages = new ProcessSelectBaseFragment[2];
    }

    @Override
    public final int c() {
        // Fixed at two, matching the size of pages.
        return 2;
    }

    @Override
    public final String d(int position) {
        // Titles are read from the String array in pageSpec.second by position.
        return ((String[]) pageSpec.second)[position];
    }

    @Override
    public final Object e(ViewGroup container, int position) {
        ProcessSelectBaseFragment[] pages = this.pages;
        // Check if item cached before instantiating
        ProcessSelectBaseFragment page = pages[position];
        // A cached page is returned as is, so later calls never repeat the transaction below.
        if (page != null) return page;

        ArrayList<Fragment> fragments = f;
        Fragment fragment;
        if (fragments.size() <= position || (fragment = fragments.get(position)) == null) {
            if (d == null) {
                d = new androidx.fragment.app.a_2(b);
            }

            fragment = createPage(position);

            ArrayList<Fragment.SavedState> savedStates = e;
            if (savedStates.size() > position) {
                Fragment.SavedState savedState = savedStates.get(position);
                if (savedState != null) {
                    // A saved state may only go to a fragment whose z is still null.
                    if (fragment.z != null) throw new IllegalStateException("Fragment already added");
                    Bundle state = savedState.a;
                    fragment.b = state == null ? null : state;
                }
            }

            // Padding with nulls keeps set(position) in range.
            while (fragments.size() <= position)
                fragments.add(null);

            if (fragment.i0) fragment.i0 = false;

            int behavior = c_3;
            if (behavior == 0) fragment.R(false);

            fragments.set(position, fragment);
            d.c(container.getId(), fragment, null, 1);

            if (behavior == 1) // Fragment pager behavior
                d.k(fragment, Lifecycle.State.STARTED);
        }

        // Whichever fragment is used, from the list or newly created, becomes the cached page.
        return pages[position] = (ProcessSelectBaseFragment) fragment;
    }

    /**
     * Maps a position to its page type through pageSpec.first and returns the cached page or a new
     * one.
     */
    public final ProcessSelectBaseFragment createPage(int position) {
        // Find the cached fragment for a given position
        int pageType = ((int[]) pageSpec.first)[position];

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
