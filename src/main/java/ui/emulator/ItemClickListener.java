/*
 * An item click listener whose callback ignores every click, so selecting a row does nothing.
 */
package ui.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
    }
}
