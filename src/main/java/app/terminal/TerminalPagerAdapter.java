/*
 * Supplies a ViewPager with exactly two pages, each an empty full-size RelativeLayout on the main
 * background color that other code fills in; the last container seen is kept for callers that add
 * views to it.
 */
package app.terminal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zalbevel.emulator.R;

public final class TerminalPagerAdapter extends PagerAdapter {
    public final Context context;
    /**
     * Set on each instantiateItem call and null until the pager creates its first page, so readers
     * must handle null.
     */
    public ViewGroup container;

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final String getPageTitle(int position) {
        return "";
    }


    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        View view = new RelativeLayout(context);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(context.getResources().getColor(R.color.mainBackground));
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their views, since instantiateItem returns the same view it
        // adds.
        return view == object;
    }

    public  TerminalPagerAdapter(Context context) {
        this.context = context;
    }
}
