/*
 * Holds one menu row, and the constructor used fixes viewType: 2 for a text row with a subtitle
 * and 1 for an icon row, which MenuAdapter uses to pick the layout.
 */
package app.task;

/**
 * Classe définissant le modèle de données de la liste du menu
 *
 */
public final class MenuItem2 {
    public String subtitle;
    public int iconResId;
    public final String text;
    public final int menuId;
    public final int viewType;

    public MenuItem2(int menuId, String text, String subtitle) {
        this.menuId = menuId;
        this.text = text;
        this.subtitle = subtitle;
        this.viewType = 2;
    }

    public MenuItem2(int menuId, int icon, String text) {
        this.menuId = menuId;
        this.text = text;
        this.iconResId = icon;
        this.viewType = 1;
    }
}
