/*
 * Receives item clicks from a list view; onItemClick takes no action for any position.
 */
package com.zalbevel.emulator.menu_test;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
