/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per entry, with the icon and name
 * read from the list at the bound position. A single LayoutInflater is built from the constructor
 * context and reused for every row.
 */
package app.permission.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvorio.apps.R
import app.core.applist.model.AppInfo

abstract class PermissionAdapter(ctx: Context, apps: List<AppInfo>) :
    RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {
    private val apps: List<AppInfo> = apps
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PermissionViewHolder {
        val view =
            inflater.inflate(R.layout.permission_adapter_view, viewGroup, false)
        return PermissionViewHolder(view)
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        holder.imageView.setImageDrawable(apps[position].getIcon())
        holder.txtName.text = apps[position].getName()
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    inner class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView
        var imageView: ImageView

        init {
            txtName = itemView.findViewById<TextView>(R.id.txtName)
            imageView = itemView.findViewById<ImageView>(R.id.imageView)
        }
    }
}
