/*
 * Process-wide store of resolved key styles, kept as one name-to-entry map for each style id.
 * selectCache sets currentId and creates that id's maps; hasStyle and the layout code then use the
 * current map. fillStyle copies a JSON style into an entry, setting only attributes that are still
 * null and scaling sizes by density, so density must be set before a size is filled. StyleEntry
 * holds the resolved colors, font, sizes and a pressed/normal gradient background. applyDefaults
 * supplies the values for attributes that are still missing.
 */
package keyboard.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonStyle;

import java.util.HashMap;
import java.util.Locale;

public final class StyleCache {
    /**
     * Maps for each style id, keyed by single or comma-joined style names.
     */
    public final SparseArray<HashMap<String, StyleEntry>> entries = new SparseArray<>();
    /**
     * Created together with the entries map for each new id in selectCache.
     */
    public final SparseArray<HashMap<String, StyleEntry>> pendingEntries = new SparseArray<>();

    /**
     * Raw JSON style maps for each style id. KeyboardLayout stores them here.
     */
    public final SparseArray<HashMap<String, JsonStyle>> jsonStyles = new SparseArray<>();

    public int currentId;
    /**
     * Screen density that fillStyle multiplies sizes by. It stays null until KeyboardLayout sets
     * it, and filling a size while it is null throws.
     */
    public Float density;
    public boolean debugMode = false;
    public boolean ready = false;
    public int opacity = 75;

    public static final StyleCache instance = new StyleCache();

    /**
     * Sets only the entry's null attributes, so the first call that supplies a value wins. Color
     * and font strings of 3 characters or fewer are ignored. An unparsable color or a font that
     * fails to load is logged and leaves the attribute null.
     */
    public final void fillStyle(StyleEntry style, JsonStyle jsonStyle) {
        if (style.background == null) {
            if (jsonStyle.bgColor != null && jsonStyle.bgColor.length() > 3) {
                style.buildBackground(jsonStyle.bgColor);
            }
        }
        if (style.textColor == null) {
            if (jsonStyle.textColor != null && jsonStyle.textColor.length() > 3) {
                if (jsonStyle.textColor != null) {
                    try {
                        style.textColor = Color.parseColor(jsonStyle.textColor);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        ZalbeVelApi.instance.logInfo("b", "Json illegal text color: " + jsonStyle.textColor);
                    }
                }
            }
        }
        if (style.typeface == null) {
            if (jsonStyle.fontName != null && jsonStyle.fontName.length() > 3) {
                String jsonFont = jsonStyle.fontName;
                if (jsonFont != null) {
                    // The lowercased name is looked up under "fonts/" in the assets. "default"
                    // leaves the typeface null.
                    jsonFont = jsonFont.toLowerCase(Locale.getDefault());
                    if (!jsonFont.equals("default")) {
                        try {
                            Typeface typeface = Typeface.createFromAsset(style.context.getAssets(),
                                    "fonts/" + jsonFont);

                            style.typeface = typeface;
                            style.plainText = !jsonFont.contains("wingdings");
                        } catch (Exception e) {
                            ZalbeVelApi.instance.logInfo("b", "Json invalid font: " + jsonFont);
                            e.printStackTrace();
                        }
                    } else {
                        style.typeface = null;
                    }
                    // plainText is false for any font name containing "wingdings", even when
                    // loading that font failed.
                    style.plainText = !jsonStyle.fontName.toLowerCase(Locale.getDefault()).contains("wingdings");
                }
            }
        }
        if (style.charSize == null) {
            if (jsonStyle.charSize != null && jsonStyle.charSize > 0) {
                // Sizes are scaled by density and truncated, so a char size of 12 at density 1.5
                // becomes 18.
                style.charSize = (int) (jsonStyle.charSize * density);
            }
        }
        if (style.labelSize == null) {
            if (jsonStyle.labelSize != null && jsonStyle.labelSize > 0) {
                style.labelSize = (int) (jsonStyle.labelSize * density);
            }
        }
    }

    /**
     * Throws NullPointerException if selectCache was never called for currentId.
     */
    public final boolean hasStyle(String style) {
        return entries.get(currentId).get(style) != null;
    }

    /**
     * A resolved style for one name. A null attribute means it is not set yet, until fillStyle or
     * applyDefaults supplies it.
     */
    public static final class StyleEntry {
        public Integer textColor;
        public Drawable background;
        public Typeface typeface;
        public Integer charSize;
        public Integer labelSize;
        public GradientDrawable normalDrawable;
        public GradientDrawable pressedDrawable;
        public final Context context;
        public boolean plainText = true;
        public boolean resolved = false;
        public Drawable icon;

        public StyleEntry(Context context) {
            this.context = context;
            this.textColor = null;
            this.background = null;
            this.typeface = null;
            this.charSize = null;
            this.labelSize = null;
            this.normalDrawable = null;
            this.pressedDrawable = null;
            this.plainText = true;
        }

        /**
         * Builds a top-to-bottom gradient from comma-separated colors, plus a pressed variant, and
         * wraps both in a state list set as background. A null argument uses three default greys.
         * On a parse error the method logs and returns without changing any field.
         */
        public final void buildBackground(String colorsStr) {
             if (colorsStr == null) colorsStr = "#383838,#787878,#595959";
             int[] colorsInt;
             try {
                 String[] colorsString = colorsStr.split("\\s*,\\s*");
                 // A single color fills both slots, because the loop below also writes slot 0, so
                 // the gradient has two equal stops.
                 if (colorsString.length == 1) {
                     colorsInt = new int[2];
                     colorsInt[1] = Color.parseColor(colorsString[0]);
                 } else {
                     colorsInt = new int[colorsString.length];

                 }
                 for (int n = 0; n < colorsString.length; ++n) {
                     colorsInt[n] = Color.parseColor(colorsString[n]);
                 }
             } catch (IllegalArgumentException e) {
                 e.printStackTrace();
                 ZalbeVelApi.instance.logInfo("b", "Json illegal bg colors: " + colorsStr);
                 return;
             }

             normalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsInt);
             normalDrawable.setCornerRadius(0f);
             normalDrawable.setStroke(3, Color.GRAY);
             normalDrawable.setGradientCenter(0.35f, 0.50f);
             normalDrawable.setSize(270, 60);

             final int[] pressed = new int[colorsInt.length];

             // The pressed gradient reorders the colors. Two colors are swapped, three colors [A,
             // B, C] become [B, A, B], and any other count is reversed, so [A, B, C, D] becomes
             // [D, C, B, A].
             switch (colorsInt.length) {
                 case 2:
                     pressed[0] = colorsInt[1];
                     pressed[1] = colorsInt[0];
                     break;
                 case 3:
                     pressed[0] = colorsInt[1];
                     pressed[1] = colorsInt[0];
                     pressed[2] = colorsInt[1];
                     break;
                 default:
                     for (int i = colorsInt.length - 1, j = 0; i >= 0; --i, ++j)
                         pressed[i] = colorsInt[j];
             }

             pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pressed);
             pressedDrawable.setCornerRadius(0f);
             pressedDrawable.setStroke(3, Color.GRAY);
             pressedDrawable.setGradientCenter(0.35f, 0.50f);
             pressedDrawable.setSize(270, 60);

             StateListDrawable states = new StateListDrawable();
             // The pressed state is added first because a state list uses the first state that
             // matches, and the empty state matches every state.
             states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
             states.addState(new int[]{}, normalDrawable);

             background = states;

         }

        /**
         * Fills whatever is still null, including a default background. These default sizes are
         * used as they are, not scaled by density.
         */
        public final void applyDefaults() {
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
                this.plainText = true;
            }
            if (charSize == null) charSize = 30;
            if (labelSize == null) labelSize = 20;
            if (textColor == null) textColor = Color.WHITE;
            if (background == null) {
                buildBackground(null);
            }
        }

    }

    /**
     * Maps are created only the first time an id is selected, so switching back to an earlier id
     * reuses its cached styles.
     */
    public final void selectCache(int styleId) {
        currentId = styleId;
        if (entries.get(currentId) == null) {
            entries.put(currentId, new HashMap<>());
            pendingEntries.put(currentId, new HashMap<>());
        }
    }
}
