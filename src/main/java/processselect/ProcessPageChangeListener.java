/*
 * Keeps SelectNewProcessActivity.currentPage in step with its ViewPager by storing each newly
 * selected page index.
 */
package processselect;

import androidx.viewpager.widget.ViewPager;

import com.zalbevel.emulator.new_process_select.SelectNewProcessActivity;

public final class ProcessPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final SelectNewProcessActivity activity;

    public ProcessPageChangeListener(SelectNewProcessActivity activity) {
        this.activity = activity;
    }

    /**
     * Only selection is handled here. Scroll and scroll-state callbacks keep the empty defaults of
     * SimpleOnPageChangeListener.
     */
    @Override
    public final void onPageSelected(int position) {
        // Every position reported through onPageSelected overwrites currentPage.
        activity.currentPage = position;
    }

}
