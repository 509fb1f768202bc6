/*
 * Adapts a list of MenuItem2 entries to menu rows and picks a layout per entry: viewType 1
 * inflates an icon row, and any other value inflates a row with a subtitle. getView keeps the
 * looked-up child views in a ViewHolder stored as the row's tag, so a recycled row skips
 * findViewById. Every row reports itself enabled.
 */
package app.task;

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

/**
 * Classe définissant l'affichage de la liste du menu en faisant
 * le lien avec la classe définissant le modèle de données (MenuItem2)
 *
 */
public final class MenuAdapter extends ArrayAdapter {

    public final ArrayList<MenuItem2> items;

    public final Context context;

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        MenuItem2 item = null;
        // An out-of-range position or a null list throws here, and the exception is swallowed, so
        // getItem returns null in those cases.
        try {
            item = items.get(position);
        } catch (Exception e2) {
        }
        return item;
    }

    @Override
    public final int getItemViewType(int position) {
        try{
            // MenuItem2 only produces 1 or 2, both below the count of 4 from getViewTypeCount; -1
            // is returned when the position or list is invalid.
            return items.get(position).viewType;
        }catch(Exception e){
            return -1;
        }

    }

    @Override
    public final View getView(int pos, View arg1, ViewGroup arg2) {
        // Unlike getItem, a bad position throws here.
        MenuItem2 item = items.get(pos);
        ViewHolder viewholder;
        // A recycled row is reused as is, so this relies on the framework only passing back rows
        // of the same view type: icon rows have no subtitleText and subtitle rows have no
        // imageView.
        if (arg1 == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            viewholder = new ViewHolder();
            if (item.viewType != 1) {
                arg1 = inflater.inflate(R.layout.menu_listview_item_substring, arg2, false);
                viewholder.titleText = (TextView) arg1.findViewById(R.id.menu_text);
                viewholder.subtitleText = (TextView) arg1.findViewById(R.id.menu_substring_text);
            } else {
                arg1 = inflater.inflate(R.layout.menu_listview_item, arg2, false);
                viewholder.titleText = (TextView) arg1.findViewById(R.id.menu_text);
                viewholder.imageView = (ImageView) arg1.findViewById(R.id.menu_image);
            }
            arg1.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) arg1.getTag();
        }
        viewholder.titleText.setText(item.text);
        if (item.viewType != 1) {
            viewholder.subtitleText.setText(item.subtitle);
        } else {
            // An icon id of 0 clears the image so that a recycled row does not keep the previous
            // icon.
            if (item.iconResId == 0) {
                viewholder.imageView.setImageDrawable(null);
            } else {
                viewholder.imageView.setImageResource(item.iconResId);
            }
        }
        return arg1;
    }

    @Override
    public final int getViewTypeCount() {
        return 4;
    }

    @Override
    public final boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    public MenuAdapter(Context context, ArrayList items) {
        // The same list is handed to the superclass; resource 0 is used because getView inflates
        // its own layouts.
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    public static final class ViewHolder {
        public ImageView imageView;
        public TextView titleText;
        public TextView subtitleText;
    }
}
