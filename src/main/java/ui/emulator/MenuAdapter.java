/*
 * Adapts a list of MenuItem2 entries for a ListView, inflating one of two row layouts by item
 * type. Image rows show a title and an icon, and text rows show a title and a subtitle. Rows are
 * recycled through a ViewHolder kept as the view's tag. Count, item and type lookups tolerate a
 * null list and bad positions, giving 0, null or -1; getView indexes the list directly.
 */
package ui.emulator;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevel.emulator.R;

import java.util.ArrayList;

public final class MenuAdapter extends ArrayAdapter {
    public final ArrayList<MenuItem2> items;
    public final Context context;

    public static final class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
    }

    /**
     * The list goes to ArrayAdapter with resource 0 and is also kept as items, which the overrides
     * here read for count, item and view.
     */
    public MenuAdapter(Context context, ArrayList items) {
        // super(context, textViewResourceId, objects)
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public int getCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    /**
     * A null list or a bad position gives null rather than an exception.
     */
    public Object getItem(int position) {
        try {
            return this.items.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    public boolean isEmpty() {
        return this.items == null || this.items.isEmpty();
    }

    /**
     * A linear scan returns the first item with the id, or null when the list is null, empty or
     * has no match.
     */
    public MenuItem2 findItemById(int menuId) {
        if (!this.isEmpty()) {
            for (MenuItem2 item : this.items) {
                if (item.id == menuId) return item;
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled(int index) {
        return true;
    }

    /**
     * The list recycles views per type index below this count, so item types 1 and 2 both fit; -1
     * is the framework's ignore value, so such rows are never recycled.
     */
    public int getViewTypeCount() {
        return 3;
    }

    // getItemViewType(int) is going to return the proper type of view to return in the getView function.
    public int getItemViewType(int position) {
        int itemViewType;

        try {
            MenuItem2 item = items.get(position);
            itemViewType = item.type;
        } catch (Exception e) {
            // Any failure, such as a null list or an out-of-range position, reports -1.
            itemViewType = -1;
        }

        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MenuItem2 item = items.get(position);
        // Inflation happens only when nothing is recycled; recycling is per view type, so a reused
        // view already has this item's layout and holder fields.
        if (convertView == null) {
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new ViewHolder();
            if (item.type == MenuItem2.TYPE_IMAGE) {
                convertView = inflater.inflate(R.layout.menu_listview_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.menu_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.menu_image);
            } else {
                convertView = inflater.inflate(R.layout.menu_listview_item_substring, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.menu_text);
                holder.subtitle = (TextView) convertView.findViewById(R.id.menu_substring_text);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.text);
        if (item.type == MenuItem2.TYPE_IMAGE) {
            // iconRes 0 clears the image, so a recycled row does not keep the previous item's
            // icon.
            if (item.iconRes == 0) {
                holder.icon.setImageDrawable(null);
            } else {
                holder.icon.setImageResource(item.iconRes);
            }
        } else {
            // Text rows set the subtitle every time, replacing text left over in a recycled row.
            holder.subtitle.setText(item.subtext);
        }

        return convertView;
    }


}
