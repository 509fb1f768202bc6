/*
 * Plain View with only the context constructor, adding no drawing or behavior.
 */
package app.tabs;

import android.content.Context;
import android.view.View;

public final class TabIndicatorView extends View
{
    public TabIndicatorView(Context context)
    {
        super(context);
    }
}
