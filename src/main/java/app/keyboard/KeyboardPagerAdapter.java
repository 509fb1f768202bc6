/*
 * Supplies keyboard pages to a ViewPager and adds a mirror page at each end when there is more
 * than one keyboard, so the pager can wrap. instantiateItem maps a page position to a keyboard
 * index and builds a CustomKeyboardView for it only once. It tags that view with the page position
 * and keeps it in views. Later calls reuse the tagged view and add it back if destroyItem had
 * removed it.
 */
package app.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.dialogs.TerminalActivity;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKeyboard;
import keyboard.style.KeyboardLayout;

import java.util.ArrayList;

// ==================================================================================================================
public final class KeyboardPagerAdapter extends PagerAdapter
{
// == fields ========================================================================================================
    public final Activity                     activity;
    public final KeyboardLayout      keyboards;
    /**
     * Views built so far, found again by their page-position tag; views are added and never
     * removed.
     */
    public final ArrayList<CustomKeyboardView> views;

    public final int keyboardWidth;
    public final int keyboardHeight;

// ------------------------------------------------------------------------------------------------------------------
    public KeyboardPagerAdapter
    (
        TerminalActivity        activity,
        KeyboardLayout keyboards,
        int                     keyboardWidth,
        int                     keyboardHeight
    )
    {
        super();

        this.keyboardWidth  = keyboardWidth;
        this.keyboardHeight = keyboardHeight;
        this.activity       = activity;
        this.keyboards      = keyboards;
        this.views          = new ArrayList<>();
    }

    public final
    CustomKeyboardView findViewByTag( Integer tag )
    {
        for ( CustomKeyboardView view : this.views )
            if ( view.getTag() == tag )
                return view;

        return null;
    }

// ------------------------------------------------------------------------------------------------------------------
    @Override
    public final void destroyItem( final ViewGroup container, final int position, final Object object )
    {
        // Only detaches the view from the container; it stays in views for reuse.
        container.removeView( (View)object );
    }

    @Override
    public final Object instantiateItem( final ViewGroup container, int position )
    {
        final int childCount,
            cx = position;

        // a visible count of -1 means no filter is set
        boolean looping
            = this.keyboards.valid && this.keyboards.visibleCount != -1;

        // childCount is the number of real keyboards, or the visible count when a filter is set.
        // With three keyboards and no filter, pages 0 to 4 map to keyboards 2, 0, 1, 2 and 0.
        if ( looping )
            childCount = (
                                  this.keyboards.valid && (this.keyboards.visibleCount != -1)
                                      ? this.keyboards.visibleCount : this.keyboards.keyboards.length
                          );

        else childCount = this.keyboards.valid ? this.keyboards.keyboards.length : 0;

        // the first and last pages mirror the opposite ends so the pager can wrap around
        if ( looping )
            position = cx == 0
                ? ( childCount - 1 ) : cx == ( childCount + 1 )
                ? 0 : ( cx > childCount ? cx - 2 : cx - 1 );
        else
            position = cx == 0
                ? (childCount - 1) : ( cx == childCount + 1 ? 0 : cx - 1 );

        final CustomKeyboardView view;
        // Views are keyed by page position, so each mirror page gets its own view even though it
        // shows the same keyboard as a real page.
        if ( null == this.findViewByTag( cx ) ) {
            view = new CustomKeyboardView( this.activity, this.keyboards, position, this.keyboardWidth, this.keyboardHeight );
            view.setTag( cx );
            container.addView( view );
            this.views.add( view );
        }
        else {
            view = this.findViewByTag( cx );
            if ( null != view )
                if ( view.getParent() == null )
                    container.addView( view );
        }

        return view;
    }

    @Override
    public final String getPageTitle(int position) { return ""; }
    @Override
    public final int getCount()
    {
        // A single keyboard gets no mirror pages, and more than one gets two extra: 3 keyboards
        // give 5 pages. An invalid layout gives no pages.
        if ( this.keyboards.valid ) {
            final int max = this.keyboards.keyboards.length;
            if ( ! ( max > 1) ) {
                return max;
            }

            return max + 2;
        }

        return 0;
    }

    @Override
    public final boolean isViewFromObject( final View view, final Object object ) {
        return view == object;
    }
}
