package selector

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.licensing.ListItem

/**
 * Shows the label of each row of a selection list.
 */
class ItemAdapter(context: Context, items: List<ListItem>) :
    ArrayAdapter<ListItem>(context, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)!!.label
        return view
    }
}
