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
 * Shows ListItems with their icon, label and description; a selected item is drawn activated.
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
        ((TextView) row.findViewById(R.id.menu_text)).setText(item.subtitle == null ? item.label : item.label + " (" + item.subtitle + ")");
        ImageView icon = row.findViewById(R.id.menu_image);
        icon.setImageDrawable(item.icon);
        // the icon of a connected process (type 3) is its disconnect button
        icon.setOnClickListener(item.type == 3 && listener != null ? v -> listener.onIconClick(position) : null);
        row.setActivated(item.selected);
        return row;
    }

    public interface ItemListener {
        void onIconClick(int position);
    }
}
