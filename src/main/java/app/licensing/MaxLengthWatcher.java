package app.licensing;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class MaxLengthWatcher implements TextWatcher {
    public final int limit;
    public final EditText editText;
    public final KeyEvent.Callback nextTarget;

    public MaxLengthWatcher(int limit, EditText editText, KeyEvent.Callback nextTarget) {
        this.limit = limit;
        this.editText = editText;
        this.nextTarget = nextTarget;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // la saisie dépasse la limite autorisée longueur de la donnée
        if (s.length() > this.limit) {
            String clipboardContents = s.toString();
            String focusedContent = clipboardContents.substring(this.limit).replace("-", "");
            String fieldContent = clipboardContents.substring(0, this.limit);
            this.editText.setText(fieldContent);
            if (this.nextTarget instanceof EditText editText) {
                editText.requestFocus();
                editText.setText(focusedContent);
            } else {
                ((AlertDialog) this.nextTarget).getButton(DialogInterface.BUTTON_POSITIVE).callOnClick();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtre spécifique pour contraindre la longueur de la saisie
        InputFilter[] filtersArrays = this.editText.getFilters();

        for (InputFilter filter : filtersArrays) {
            if (filter instanceof InputFilter.LengthFilter) {
                if (this.limit == s.toString().length()) {
                    if (this.nextTarget instanceof EditText) {
                        ((EditText) this.nextTarget).requestFocus();
                    } else {
                        ((AlertDialog) this.nextTarget).getButton(DialogInterface.BUTTON_POSITIVE).callOnClick();
                    }
                }
                break;
            }
        }
    }
}
