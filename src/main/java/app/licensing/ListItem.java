package app.licensing;

import android.graphics.drawable.Drawable;

/**
 * One row of a selection list: a profile (type 1), a process (2, 3 when connected), a host (4) or a licence
 * entry (5).
 */
public final class ListItem {

    public final int id;
    public final int type;
    public String label;
    public String subtitle;
    public Drawable icon;
    public boolean selected;
    /** The host to connect to directly; -1 lets the user pick one. */
    public int hostId = -1;

    public ListItem(int id, int type, String label) {
        this.id = id;
        this.type = type;
        this.label = label;
    }
}
