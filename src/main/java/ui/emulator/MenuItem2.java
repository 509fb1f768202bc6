/*
 * Holds one menu row: the id that MenuAdapter.findItemById matches, the title text, and either an
 * icon resource (TYPE_IMAGE) or a subtitle (TYPE_TEXT). Which constructor is called fixes the
 * type.
 */
package ui.emulator;

/**
 * Simple ListView menu item with icon and text.
 */
public final class MenuItem2 {
    public int iconRes;
    public String subtext;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;
    public final int type;
    public final String text;
    public final int id;

    public MenuItem2(int id, int iconRes, String text) {
        this.id = id;
        this.text = text;
        this.iconRes = iconRes;
        this.type = TYPE_IMAGE;
    }

    public MenuItem2(int id, String text) {
        this.id = id;
        this.text = text;
        this.subtext = "";
        this.type = TYPE_TEXT;
    }
}
