/*
 * Gson root holding the "Translations" array of TranslationItem pairs; it starts empty, so a
 * missing key yields zero items.
 */
package com.zalbevel.emulator.terminal_window.webview_window;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TranslationsMain implements Serializable {
    private static final long serialVersionUID = 3129132205714152213L;
    @SerializedName("Translations")
    public TranslationItem[] items = new TranslationItem[0];
}
