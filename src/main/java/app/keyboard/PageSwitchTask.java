/*
 * Runnable posted by LoopPageListener that moves the pager to a stored page when it runs.
 */
package app.keyboard;

// ==================================================================================================================
public final class PageSwitchTask implements Runnable
{
// == fields ========================================================================================================
    public final int             page;
    public final LoopPageListener owner;

// ------------------------------------------------------------------------------------------------------------------
    public PageSwitchTask( final LoopPageListener owner, final int key )
    {
        this.owner = owner;
        this.page  = key;
    }

// == the logic =====================================================================================================
    @Override
    public final void run()
    {
        // Passing false makes the jump instant, with no scroll animation between the mirror page
        // and the real page.
        this.owner.pager.setCurrentItem( this.page, false );
    }
}
