/*
 * Shows menu.MenuItem entries as rows inflated from settings_row. Each row gets the item's title
 * as text and its icon as a left drawable, and a tapped row passes its item to onClick.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsavia.android.lib.mensile.R
import menu.MenuItem

class SettingsAdapter(private val items: List<MenuItem>, private val onClick: (MenuItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_row, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast requires settings_row's root view to be a TextView.
        val row = holder.itemView as TextView
        row.text = item.title
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        row.setOnClickListener { onClick(item) }
    }
}
