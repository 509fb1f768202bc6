/*
 * One from/to string pair that Gson fills from the "From" and "To" JSON keys; both start as empty
 * strings when a key is absent.
 */
package com.zalbevel.emulator.terminal_window.webview_window;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TranslationItem implements Serializable {
    private static final long serialVersionUID = -2843030405819121552L;
    @SerializedName("From")
    public String from = "";
    @SerializedName("To")
    public String to = "";

    @Override
    public final String toString() {
        return "from: \"" + this.from + "\", to: \"" + this.to + "\"";
    }
}
