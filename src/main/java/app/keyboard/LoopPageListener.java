/*
 * Watches page selection on a looping pager. When a mirror page at either end is selected, it
 * schedules a PageSwitchTask that moves to the matching real page. It also turns swiping off for
 * positions beyond the page count.
 */
package app.keyboard;

import androidx.viewpager.widget.ViewPager;

import com.zalbevel.emulator.custom_views.CustomViewPager;

// ==================================================================================================================
public final class LoopPageListener implements ViewPager.OnPageChangeListener
{
    public final CustomViewPager pager;
    public final int             pageCount;

// ------------------------------------------------------------------------------------------------------------------
    public LoopPageListener( final CustomViewPager pager, final int count )
    {
        this.pager     = pager;
        this.pageCount = count;
    }

// ------------------------------------------------------------------------------------------------------------------
    @Override
    public final void onPageScrollStateChanged( int state ) {}

    @Override
    public final void onPageScrolled( final int position, final float positionOffset, final int positionOffsetPixels ) {}

// ------------------------------------------------------------------------------------------------------------------
    // jumps from the mirror pages at both ends back to the real ones
    @Override
    public final void onPageSelected( final int position )
    {
        final CustomViewPager pager = this.pager;
        final int             count = this.pageCount;

        // Example with count 4: selecting page 0 jumps to page 3 and selecting page 4 jumps to
        // page 1. Each jump runs 333 ms later on the pager's message queue.
        if      ( 0 == position ) pager.postDelayed( new PageSwitchTask( this, count - 1 ), 333 );
        else if ( count == position ) pager.postDelayed( new PageSwitchTask( this, 1 ), 333 );

        // Swiping stays on for positions 0 to count and is turned off above count.
        pager.setSwipeEnabled( ! (position > count) );
    }
}
