/*
 * Popup for picking the terminal font and size, seeded from a ProcessSession. The constructor
 * inflates the layout and wires the size field, spinner, step buttons, and apply and cancel
 * buttons to helper listeners. It then fills in the session's size and font and styles a preview
 * text. The helpers share the popup's public fields: they read and write fontSizeInput, resize
 * exampleText using displayMetrics, and the apply button reads fontName. getFontSize is the common
 * clamped reader of the size field.
 */
package com.zalbevel.emulator;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import logging.Logger2;
import com.zalbevel.emulator.custom_views.TerminalView;
import config.ConfigurationManager;
import config.ProcessSession;

/**
 *
 * Popup for choosing the terminal font and its size.
 *
 */
public final class FontChangerPopup
        extends PopupWindow
        implements AdapterView.OnItemSelectedListener
{
    public final Activity activity;

    public View contentView;
    public TextView exampleText;

    public EditText fontSizeInput;

    public ConfigurationManager config;
    public DisplayMetrics displayMetrics;

    public Spinner fontSpinner;

    public String[] fontNames;
    public String fontName;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public FontChangerPopup(Activity activity, ProcessSession s, int height, int width)
    {
        super();

        this.activity = activity;
        this.config = ConfigurationManager.INSTANCE;
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        // These asset names and the display names from font_names_clean must be in the same order,
        // because a spinner position indexes this array.
        this.fontNames = activity.getResources().getStringArray(R.array.font_names_assets);

        LayoutInflater inflater = activity.getLayoutInflater();
        this.contentView = inflater.inflate(R.layout.popup_font_changer, null, false);

        this.fontSizeInput = ((EditText)this.contentView.findViewById(R.id.font_size));
        // The watcher is attached before the field is first filled, so those setText calls already
        // resize the preview.
        this.fontSizeInput.addTextChangedListener(new FontSizeTextWatcher(this));

        this.exampleText = ((TextView)this.contentView.findViewById(R.id.font_text_example));

        this.fontSpinner = (Spinner)this.contentView.findViewById(R.id.font_selector);
        this.fontSpinner.setOnItemSelectedListener(this);

        String[] clean = this.activity.getResources().getStringArray(R.array.font_names_clean);
        ArrayAdapter adapter = new ArrayAdapter(this.activity, R.layout.font_change_spinner_item, clean);
        this.fontSpinner.setAdapter(adapter);

        this.fontName = s.fontName;

        View btnDec =  this.contentView.findViewById(R.id.font_size_decrease);
        // Both step buttons are enabled only in font-size cell mode.
        btnDec.setEnabled(s.cellSize == TerminalView.CellSize.FONT_SIZE);
        btnDec.setOnClickListener(new FontSizeClickListener(this, 0));

        View btnInc = this.contentView.findViewById(R.id.font_size_increase);
        btnInc.setEnabled(s.cellSize == TerminalView.CellSize.FONT_SIZE);
        btnInc.setOnClickListener(new FontSizeClickListener(this, 1));

        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);

        // "Font size:"
        TextView fontSizeLabel = ((TextView)this.contentView.findViewById(R.id.font_size_label));
        // Labels come from numbered configuration strings rather than from layout text.
        fontSizeLabel.setText(this.config.getString(187));

        // "Apply"
        Button fontSizeApply = (Button)this.contentView.findViewById(R.id.font_size_apply);
        fontSizeApply.setText(this.config.getString(188));
        fontSizeApply.setOnClickListener(new ApplyFontClickListener(this));

        // "Cancel"
        Button fontSizeCancel = (Button)this.contentView.findViewById(R.id.font_size_cancel);
        fontSizeCancel.setText(this.config.getString(100));
        fontSizeCancel.setOnClickListener(new CancelClickListener(this));

        // Grid-size sessions show a fixed size of 20 and lock the field. The apply button still
        // reads that value.
        if (s.cellSize == TerminalView.CellSize.GRID_SIZE)
        {
            Object v = Integer.valueOf(20); // default grid size
            this.fontSizeInput.setText(String.valueOf(v));
            this.fontSizeInput.setEnabled(false);
        }
        else
        {
            this.fontSizeInput.setText(String.valueOf(s.fontSize));
        }

        // Only an exact match selects a spinner entry and copies the asset name. With no match,
        // fontName keeps the session value.
        for (int i = 0; i < this.fontNames.length; i++)
        {
            if (this.fontNames[i].equals(s.fontName))
            {
                this.fontSpinner.setSelection(i);
                fontName = this.fontNames[i];
                break;
            }
        }
        // "default" becomes null, as a process that names no font has it. If the asset then
        // fails to load, the catch below falls back to Typeface.DEFAULT.
        if ("default".equals(fontName))
        {
            fontName = null;
        }

        // The preview size is in pixels: the font size times screen density, truncated, so 20 at
        // density 2.75 gives 55 px. This uses the raw session size, not the clamped size the
        // watcher applied.
        int i = s.cellSize == TerminalView.CellSize.GRID_SIZE ? 20 : s.fontSize;
        i = (int)(i * this.displayMetrics.density);
        this.exampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);

        try
        {
            Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName);
            this.exampleText.setTypeface(face);
        }
        catch (Exception e)
        {
            this.exampleText.setTypeface(Typeface.DEFAULT);
        }

        // Type 0 makes the dismiss listener clear contentView.
        setOnDismissListener(new PopupDismissListener(this, 0));

        setContentView(contentView);
        setHeight(height);
        setWidth(width);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
        try
        {
            // The default entry uses the system typeface without loading an asset, and it is
            // stored as the string default, not null as in the constructor. fontName changes only
            // after the typeface is set, so a failed load keeps the previous name and shows a
            // toast with configuration string 189.
            Typeface face = fontNames[position].equals("default")
                    ? Typeface.DEFAULT
                    : Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontNames[position]);
            exampleText.setTypeface(face);
            fontName = fontNames[position];
        }
        catch (Exception e)
        {
            Logger2.showToast(activity, config.getString(189), 1, 2, 80);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
        // nothing.
    }

    /**
     * Parses the size field, using 20 when it is empty or not a number, then clamps the result to
     * 10..65. For example, abc gives 20, 7 gives 10 and 100 gives 65.
     */
    public final int getFontSize()
    {
        int sz = 20;

        try
        {
            sz = Integer.valueOf(fontSizeInput.getText().toString());
        }
        catch (Exception ignored)
        {
            // nothing.
        }

        if (sz < 10)
        {
            sz = 10;
        }
        else if (sz > 65)
        {
            sz = 65;
        }

        return sz;
    }
}
