/*
 * Checks a set of keyboard definitions parsed from JSON and loads their styles into the shared
 * StyleCache under its current id, recording the outcome in valid. The constructor first puts
 * visible keyboards ahead of hidden ones. It then maps each keyboard's rows-by-columns shape to a
 * layout code and registers a cache entry for every style name that keyboards and keys use. Each
 * row's column spans must add up to the column count. Last, it fills the cache from the JSON
 * styles and resolves comma-joined combined style names. StyleCache.selectCache must already have
 * created the map for the current id, because every lookup dereferences it.
 */
package keyboard.style;

import android.content.Context;

import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKey;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKeyboard;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeyboardLayout {
    public boolean shown;
    public boolean active;
    public final Context context;
    public final ZalbeVelApi api;
    public final StyleCache styleCache;
    public boolean modified;
    /**
     * After construction this holds the widget-prefixed copy when widget is true, otherwise the
     * map that was passed in.
     */
    public final HashMap<String, JsonStyle> styles;
    /**
     * This is the caller's own array, and the constructor reorders its elements in place.
     */
    public final JsonKeyboard[] keyboards;
    /**
     * Number of visible keyboards at the front of keyboards. It is -1 when every keyboard was
     * hidden and 0 when keyboards is null or empty.
     */
    public int visibleCount;
    /**
     * One code per keyboard, in the reordered order. It stays null when there are no keyboards.
     * Entries after a keyboard that failed validation keep the default 0.
     */
    public int[] layoutCodes;
    /**
     * False when any shape, style or span check failed. This field is assigned once, at the end of
     * the constructor, from the local flag.
     */
    public final boolean valid;
    // Set by ZalbeVelKeyboard for the views: side layouts, keyboard on the right, custom keyboard.
    public boolean rowsValid;
    public boolean styleValid;
    public boolean initialized;


    private static final String WIDGET_PREFIX = "_#_widget_#_";

    /**
     * Layout codes picked by rows and columns in the constructor, for example 2 rows by 6 columns
     * gives 7. Other codes are written as literals in the same table.
     */
    private static final int LAYOUT_ROW_2_6 = 7;
    private static final int LAYOUT_ROW_3_4 = 6;
    private static final int LAYOUT_ROW_4_10 = 4;

    private static final int LAYOUT_ROW_8_4 = 11;

    private static final int LAYOUT_NUM4_1 = 17;

    private static final int LAYOUT_ROW_1_4 = 22;

    /**
     * @param widget whether the keyboards belong to a widget; all style names then get the widget prefix
     */
    public KeyboardLayout(JsonKeyboard[] keyboards, HashMap<String, JsonStyle> styles, Context context, boolean widget) {
        // The API and the cache are process-wide singletons, so everything the constructor
        // registers goes into the map for StyleCache.currentId.
        this.context = context;
        this.api = ZalbeVelApi.instance;
        this.styleCache = StyleCache.instance;

        boolean valid = true;
        modified = false;

        // Each style name gets the widget prefix in a new map, so "bold" becomes
        // "_#_widget_#_bold" and the caller's map is left unchanged. Key style names are prefixed
        // further down to match these names.
        if (widget) {
            HashMap<String, JsonStyle> widgetStyles = new HashMap<>(styles.size());
            for (Map.Entry<String, JsonStyle> entry: styles.entrySet()) {
                widgetStyles.put(WIDGET_PREFIX + entry.getKey(), entry.getValue());
            }
            styles = widgetStyles;
        }
        this.styles = styles;
        this.keyboards = keyboards;

        // With no keyboards, layoutCodes stays null and no styles are cached.
        if (keyboards == null || keyboards.length < 1) {
            valid = false;
            api.logInfo("a", "json parse error: keyboard null (invalid json)");

        } else {

            // moves hidden keyboards to end of array
            JsonKeyboard [] hiddenKeys = new JsonKeyboard[keyboards.length];
            // Stable partition into two scratch arrays. For example [A hidden, B, C hidden, D]
            // becomes [B, D, A, C] with visibleCount 2.
            JsonKeyboard [] visibleKeys = new JsonKeyboard[keyboards.length];
            boolean allHidden = true;
            int v = 0, h = 0;
            visibleCount = -1;
            for (JsonKeyboard keyb : keyboards) {
                if (keyb.hidden) {
                    hiddenKeys[h++] = keyb;
                } else {
                    allHidden = false;
                    visibleKeys[v++] = keyb;
                }
            }
            // When no keyboard is visible, the array keeps its order, every hidden flag is cleared
            // and visibleCount remains -1.
            if (allHidden) {
                api.logError("a", "eml: All keyboards hidden, not supported, changing all to visible");
                for (JsonKeyboard keyb : keyboards) keyb.hidden = false;
            } else {
                System.arraycopy(visibleKeys, 0, keyboards, 0, v);
                System.arraycopy(hiddenKeys, 0, keyboards, v, h);
                visibleCount = v;
            }


            // Each keyboard is checked in turn. The first failure sets valid to false and ends the
            // loop, so later keyboards are never checked.
            layoutCodes = new int[keyboards.length];
            for (int keybIdx = 0; keybIdx < keyboards.length; ++keybIdx) {
                JsonKeyboard keyb = keyboards[keybIdx];

                int layoutCode = -1;


                // Only the shapes listed here are accepted. Any other combination, such as 3 rows
                // by 7 columns, leaves the code at -1.
                if (keyb.rows == 1) {
                    if (keyb.cols == 6) {
                        layoutCode = LAYOUT_NUM4_1;
                    } else if (keyb.cols == 4) {
                        layoutCode = LAYOUT_ROW_1_4;

                    }else if ( keyb.cols == 5) {
                        layoutCode = 23;
                    }
                } else if (keyb.rows == 2) {
                    if (keyb.cols == 6) {
                        layoutCode = LAYOUT_ROW_2_6;
                    }
                } else if (keyb.rows == 3) {
                    if (keyb.cols == 6) {
                        layoutCode = 13;
                    } else if (keyb.cols == 4) {
                        layoutCode = LAYOUT_ROW_3_4;
                    } else if (keyb.cols == 5) {
                        layoutCode = 9;
                    }
                } else if (keyb.rows == 4) {
                    if (keyb.cols == 5) {
                        layoutCode = 16;
                    } else if (keyb.cols == 4) {
                        layoutCode = 8;
                    } else if (keyb.cols == 10) {
                        layoutCode = LAYOUT_ROW_4_10;
                    } else if (keyb.cols == 6) {
                        layoutCode = 5;
                    } else if (keyb.cols == 8) {
                        layoutCode = 12;
                    } else if (keyb.cols == 3) {
                        layoutCode = 2;
                    }

                } else if (keyb.rows == 5) {
                    if (keyb.cols == 4) {
                        layoutCode = 15;
                    } else if (keyb.cols == 3) {
                        layoutCode = 10;
                    } else if (keyb.cols == 15) {
                        layoutCode = 18;
                    } else if (keyb.cols == 16) {
                        layoutCode = 19;
                    }

                } else if (keyb.rows == 6) {
                    if (keyb.cols == 4) {
                        layoutCode = 1;
                    } else if (keyb.cols == 3) {
                        layoutCode = 14;
                    } else if (keyb.cols == 2) {
                        layoutCode = 3;
                    }
                 } else if (keyb.rows == 8) {
                    if (keyb.cols == 4) {
                        layoutCode = LAYOUT_ROW_8_4;
                    }
                }else if (keyb.rows == 10) {
                    if (keyb.cols == 4) {
                        layoutCode = 0;
                    }
                 } else if (keyb.rows == 15) {
                    if (keyb.cols == 5) {
                        layoutCode = 20;
                    }
                 }else if (keyb.rows == 16) {
                    if (keyb.cols == 5) {
                        layoutCode = 21;
                    }
                 }
                layoutCodes[keybIdx] = layoutCode;

                // An unknown shape fails the whole layout and stops processing of the remaining
                // keyboards.
                if (layoutCode == -1) {
                    valid = false;
                    api.logInfo("a", "json Wrong keyboard type: " + keyb.name + ": " + keyb.id + ": r/c: " + keyb.rows + "x"+ keyb.cols);
                    break;
                } else {
                    // defaultStyle must be present even when style is set, although style then
                    // takes precedence for the name.
                    if (keyb.defaultStyle == null) {
                        valid = false;
                        api.logInfo("a", "json keyboard error: " + keyb.name + ": " + keyb.id + ": default style missing, json NOT valid");
                        break;
                    }

                    // construct default style and styles for keys

                    String defStyleName;
                    // The keyboard's style overrides defaultStyle. In widget mode the name gets
                    // the same prefix as the style map keys.
                    if (keyb.style != null) {
                        defStyleName = widget ? WIDGET_PREFIX + keyb.style : keyb.style;
                    } else {
                        defStyleName = widget ? WIDGET_PREFIX + keyb.defaultStyle : keyb.defaultStyle;
                    }

                    // Registers an empty placeholder entry under the name, so the name exists in
                    // the cache before the JSON styles are loaded. A name that is already present
                    // keeps its entry.
                    if (!styleCache.hasStyle(defStyleName)) {
                        StyleCache.StyleEntry defaultEntry = new StyleCache.StyleEntry(context);
                        if (!styleCache.hasStyle(defStyleName)) {
                            styleCache.entries.get(styleCache.currentId).put(defStyleName, defaultEntry);
                        }
                    }

                    // Each key's style is resolved against the keyboard default, written back onto
                    // the key and registered as a placeholder. In widget mode a name that is
                    // already prefixed is not prefixed again.
                    for (int row = 0; row < keyb.keys.length; ++row) {
                        for (int col = 0; col < keyb.keys[row].length; ++col) {
                            String keyStyle = keyb.keys[row][col].resolveStyle(defStyleName, true);
                            if (widget && !keyStyle.startsWith(WIDGET_PREFIX)) keyStyle = WIDGET_PREFIX + keyStyle;
                            keyb.keys[row][col].style = keyStyle;

                            if (!styleCache.hasStyle(keyStyle)) {
                                StyleCache.StyleEntry entry = new StyleCache.StyleEntry(context);
                                if (!styleCache.hasStyle(keyStyle)) {
                                    styleCache.entries.get(styleCache.currentId).put(keyStyle, entry);
                                }
                            }

                        }
                    }

                    // Each row is checked in two steps: the number of keys may not exceed cols,
                    // and the sum of colSpan values must equal cols exactly. A colSpan below 1 is
                    // first set to 1. With cols 4, spans [1, 2, 1] pass, [1, 1] is too few, and
                    // [2, 0, 2] counts as 2+1+2 = 5, which is too many.
                    for (int row = 0; row < keyb.keys.length; ++row) {
                        if (keyb.keys[row].length > keyb.cols) {
                            valid = false;
                            api.logInfo("a", "json: Too many keys (row: " + (row + 1) + "): " + keyb.keys[row].length + "  (valid = " + keyb.cols + ") / keyboard: " + keyb.name + ": " + keyb.id);
                            break;
                        } else {
                            int colSpan = 0;
                            for (int col = 0; col < keyboards[keybIdx].keys[row].length; ++col) {
                                JsonKey key = keyboards[keybIdx].keys[row][col];
                                if (key.colSpan < 1) key.colSpan = 1;
                                colSpan += key.colSpan;
                            }
                            if (colSpan > keyb.cols) {
                                valid = false;
                                api.logInfo("a", "json: Too many keys (COLSPAN error) (row: " + (row + 1) + "): " + colSpan+ "  (valid = " + keyb.cols + ") / keyboard: " + keyb.name + ": " + keyb.id);
                                break;
                            } else if (colSpan < keyb.cols) {
                                valid = false;
                                api.logInfo("a", "json: Too few keys (row: " + (row + 1) + "): " + colSpan+ "  (valid = " + keyb.cols + ") / keyboard: " + keyb.name + ": " + keyb.id);
                                break;
                            }
                        }
                    }



                    // The breaks in the row loop leave only that loop; this one also ends the
                    // keyboard loop.
                    if (!valid) break;
                }
            }


            // cache styles
            if (valid) {

                // The JSON style map is stored before the style checks below, so it remains stored
                // even when they fail.
                styleCache.jsonStyles.put(styleCache.currentId, styles);

                if (styles != null) {
                    Context appContext = null;
                    try {
                        // Takes the context of whichever entry the HashMap yields first, and reads
                        // the display density that fillStyle needs for scaling. Any exception
                        // here, including an empty map, marks the layout invalid.
                        appContext = styleCache.entries.get(styleCache.currentId).entrySet().iterator().next().getValue().context;
                        styleCache.density = appContext.getResources().getDisplayMetrics().density;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ZalbeVelApi.instance.logInfo("b", "FATAL style error");
                        valid = false;
                    }

                    if (valid) {
                        // Every JSON style gets a freshly filled entry that is marked resolved.
                        // This replaces any placeholder of the same name registered above.
                        String[] jsonStyleNames = new String[styles.size()];
                        int idx = 0;
                        for (Map.Entry<String, JsonStyle> entry : styles.entrySet()) {
                            jsonStyleNames[idx++] = entry.getKey();
                            StyleCache.StyleEntry newEntry = new StyleCache.StyleEntry(appContext);
                            styleCache.fillStyle(newEntry, entry.getValue());
                            newEntry.resolved = true;
                            styleCache.entries.get(styleCache.currentId).put(entry.getKey(), newEntry);
                        }
                        List<String> validStyles = Arrays.asList(jsonStyleNames);

                        // An empty style map, or an empty cache map, fails validation.
                        if (!validStyles.isEmpty() && !styleCache.entries.get(styleCache.currentId).isEmpty()) {

                            HashMap<String, StyleCache.StyleEntry> temp = new HashMap<>();
                            ArrayList<String> toremove = new ArrayList<>();
                            // Every cached name must be defined in the JSON styles, apart from
                            // names of the other keyboard kind. The first undefined name stops the
                            // whole scan.
                            checkStyles:
                            for (Map.Entry<String, StyleCache.StyleEntry> entry : styleCache.entries.get(styleCache.currentId).entrySet()) {
                                // A key such as "a,b" names a combined style built from the single
                                // styles "a" and "b"; a plain name splits into just itself.
                                String[] cachedNames = entry.getKey().split("\\,");

                                for (String style : cachedNames) {

                                    boolean isWidgetStyle = style.startsWith(WIDGET_PREFIX);
                                    // Widget and non-widget styles share one cache map, and each
                                    // kind is checked only by a layout of the same kind.
                                    if ((widget && !isWidgetStyle) || (!widget && isWidgetStyle)) {
                                        // styles of the other keyboard kind are not checked here
                                    } else if (!validStyles.contains(style)) {
                                        valid = false;
                                        ZalbeVelApi.instance.logInfo("b", "Undefined style in keyboard json: " + entry.getKey());
                                        break checkStyles;
                                    } else if (!entry.getValue().resolved) {//if resolved, the styles are already loader, don't waste time
                                        // Finds the single style's entry in the cache, then in
                                        // temp, and creates it in temp if neither has it. Entries
                                        // created here are added to the cache only if validation
                                        // succeeds.
                                        StyleCache.StyleEntry e = styleCache.entries.get(styleCache.currentId).get(style);
                                        if (e == null) {
                                            e = temp.get(style);
                                            if (e == null) {
                                                e = new StyleCache.StyleEntry(appContext);
                                                temp.put(style, e);
                                            }
                                        }
                                        if (!e.resolved) {
                                            styleCache.fillStyle(e, styles.get(style));
                                            e.resolved = true;
                                        }


                                    }
                                }

                                // resolve COMBINED styles: fill empty attributes from the single styles
                                if (cachedNames.length > 1) {
                                    // The combined entry takes each attribute it lacks from the
                                    // first part, in name order, that has it. For "a,b", the text
                                    // color comes from "a" if "a" set one, otherwise from "b".
                                    // Parts that are missing are logged and skipped.
                                    StyleCache.StyleEntry resultStyle = entry.getValue();
                                    for (String style : cachedNames) {
                                        StyleCache.StyleEntry fillStyle = styleCache.entries.get(styleCache.currentId).get(style);
                                        if (fillStyle == null) fillStyle = temp.get(style);
                                        if (fillStyle == null) {
                                            LoggerService.log("b", "eml: keyboard style error: empty STYLE: " + style);
                                            continue;
                                        }

                                        // The typeface and plainText are copied together, so the
                                        // plainText flag matches the font it was derived from.
                                        if (resultStyle.typeface == null && fillStyle.typeface != null) {
                                            resultStyle.typeface = fillStyle.typeface;
                                            resultStyle.plainText = fillStyle.plainText;
                                        }

                                        if (resultStyle.charSize == null && fillStyle.charSize != null) {
                                            resultStyle.charSize = fillStyle.charSize;
                                        }

                                        if (resultStyle.labelSize == null && fillStyle.labelSize != null) {
                                            resultStyle.labelSize = fillStyle.labelSize;
                                        }

                                        if (resultStyle.textColor == null && fillStyle.textColor != null) {
                                            resultStyle.textColor = fillStyle.textColor;
                                        }

                                        // The two gradient drawables are copied along with the
                                        // background built from them, so they stay consistent with
                                        // it.
                                        if (resultStyle.background == null && fillStyle.background != null) {
                                            resultStyle.background = fillStyle.background;
                                            resultStyle.normalDrawable = fillStyle.normalDrawable;
                                            resultStyle.pressedDrawable = fillStyle.pressedDrawable;
                                        }
                                    }
                                }
                                // Every scanned entry is marked resolved, so a later layout for
                                // the same cache id does not refill its parts.
                                entry.getValue().resolved = true;
                            }

                            // Single styles created in temp are added to the shared map only when
                            // the whole scan passed.
                            if (valid) {
                                styleCache.entries.get(styleCache.currentId).putAll(temp);
                                for (String toRem : toremove) {
                                    styleCache.entries.get(styleCache.currentId).remove(toRem);
                                }
                            }

                        } else {
                            ZalbeVelApi.instance.logInfo("b", "No keyboard styles found??? ");
                            valid = false;
                        }
                    }
                } else {
                    valid = false;
                }

                if (!valid) api.logInfo("a", "JSON style validation failed");
            }

        }

        // The final field is set from the local flag only after every step has run, because the
        // checks can clear the flag at several points.
        this.valid = valid;
    }

    /**
     * Returns the code for the keyboard at this position in the reordered array. Any index outside
     * the array gives 0.
     */
    public final int getLayoutCode(int index) {
        try {
            return layoutCodes[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }
}
