/*
 * Holds a menu entry's id and label with a visibility flag; lists of entries are passed to
 * ActionBarMenu.
 */
package actionbar;

/**
 * Menu action item holder
 */
public final class MenuEntry {
    public final int id;
    public final String label;
    public boolean visible;

    public MenuEntry(final int id, final String label) {
        super();
        this.id = id;
        this.label = label;
        // New entries start hidden until their visible flag is set.
        this.visible = false;
    }
}
