/*
 * A ListView that vibrates briefly when an item is clicked, but only while vibration is on and an
 * item click listener has been set. setOnItemClickListener is overridden just to remember the
 * listener. performItemClick checks that listener before vibrating and then hands the click to
 * ListView.
 */
package com.obvitro.common.customviews;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListViewClickVibrate extends ListView
{
    public AdapterView.OnItemClickListener itemClickListener = null;
    public Vibrator vibrator = null;
    public boolean vibrateEnabled = true;
    public long vibrateTime = 70L;

    public ListViewClickVibrate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private Vibrator getVibrator()
    {
        // The system vibrator is looked up on first use and cached. The public field can also be
        // assigned directly, and then no lookup happens.
        if (this.vibrator == null) {
            this.vibrator = ((Vibrator)getContext().getSystemService("vibrator"));
        }
        return this.vibrator;
    }

    @Override
    public final boolean performItemClick(View view, int position, long id)
    {
        if ((this.vibrateEnabled) && (this.itemClickListener != null)) {
            getVibrator().vibrate(this.vibrateTime);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        super.setOnItemClickListener(listener);
        this.itemClickListener = listener;
    }

    public void setVibrate(boolean vibrate)
    {
        this.vibrateEnabled = vibrate;
    }

    public void setVibrateTime(long time)
    {
        this.vibrateTime = time;
    }
}
