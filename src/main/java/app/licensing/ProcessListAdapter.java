package app.licensing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevel.emulator.R;

import java.util.List;

/**
 * Shows ListItems with their icon and label; a selected item is drawn activated.
 */
public final class ProcessListAdapter extends ArrayAdapter<ListItem> {

    public ItemListener listener;

    public ProcessListAdapter(Context context, List<ListItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.menu_listview_item, parent, false);
        }
        ListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.menu_text)).setText(item.label);
        ((ImageView) row.findViewById(R.id.menu_image)).setImageDrawable(item.icon);
        row.setActivated(item.selected);
        return row;
    }

    public interface ItemListener {
    }
}
