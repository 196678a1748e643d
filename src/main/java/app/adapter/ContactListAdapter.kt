/*
 * Shows contacts in a RecyclerView, one row each with name, avatar and checkbox, and records ticks
 * in two forms: checkedStates by current position and checkedIds by contact id. The checkbox click
 * listener writes both. updateContacts swaps in a new list and rebuilds checkedStates from
 * checkedIds, so ticks survive filtering. Row clicks and long clicks go to the ItemListener with
 * the row position.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasavel.activities.BlockContactActivity
import de.hdodenhof.circleimageview.CircleImageView
import com.obvorio.apps.R
import app.listener.ItemListener
import commons.helpers.ContactsLoader
import commons.models.ContactInfo

class ContactListAdapter(
    private val context: Context,
    contacts: ArrayList<ContactInfo>,
    private val listener: ItemListener
) : RecyclerView.Adapter<ContactListAdapter.ContactViewHolder>() {

    private var contacts= ArrayList<ContactInfo>()
    /**
     * Ids of every ticked contact, independent of list order. It is the source for rebuilding
     * checkedStates whenever the list is replaced.
     */
    private val checkedIds = ArrayList<Int>()
    /**
     * One flag per position of the current list. The constructor parameter sizes it here, so it
     * starts all false with one entry per contact passed in.
     */
    private var checkedStates = BooleanArray(contacts.size)

    init {
        this.contacts = contacts
    }

    fun getContacts(): java.util.ArrayList<ContactInfo> {
        return contacts
    }

    fun getCheckedStates(): BooleanArray {
        return checkedStates
    }

    /**
     * Update the enter collection of contacts while mainting the checkedstates
     */
    fun updateContacts(filteredlist: java.util.ArrayList<ContactInfo>) {
        contacts = filteredlist
        // A fresh array matches the new list size, and each flag is looked up by id. Example: with
        // checkedIds holding 5 and a filtered list of ids 3 and 5, the states become false, true.
        checkedStates = BooleanArray(filteredlist.size)
        for (i in contacts.indices) {
            checkedStates[i] = checkedIds.contains(contacts[i].getContactId())
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, i: Int) {

        // The checkbox is made visible only inside BlockContactActivity. In any other context its
        // visibility stays as the layout sets it.
        if (context is BlockContactActivity) {
            holder.checkBox.visibility=View.VISIBLE
        }

        // Holders are reused, so the box is reset from checkedStates on every bind. The click
        // listener writes the new state back to this position and to checkedIds.
        holder.checkBox.isChecked = checkedStates[i]
        // The lambda keeps the position i from this bind, so it writes to the slot the row showed
        // when it was bound.
        holder.checkBox.setOnClickListener { view ->
            checkedStates[i] = (view as CheckBox).isChecked
            if (checkedStates[i]) checkedIds.add(contacts[i].getContactId()) else checkedIds.remove(contacts[i].getContactId())
        }

        holder.nameView.text = contacts[i].getName()

        // A non-empty photo URI is loaded through Glide. An empty one goes to ContactsLoader
        // together with the contact name.
        if (contacts[i].getPhotoUri().length > 0) {
            Glide.with(context).load(contacts[i].getPhotoUri()).into(holder.avatarView)
        } else {
            ContactsLoader(context).loadContactImage(
                contacts[i].getPhotoUri(),
                holder.avatarView,
                contacts[i].getName()
            )
        }

        // performClick toggles the checkbox and runs its listener first, so checkedStates and
        // checkedIds are already updated when onItemClick receives the position.
        holder.rowLayout.setOnClickListener { view ->
            holder.checkBox.performClick()
            listener.onItemClick(view, i)
        }
        holder.rowLayout.setOnLongClickListener { view ->
            listener.onItemLongClick(view, i)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ContactViewHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_contact_list, null)
        return ContactViewHolder(v)
    }

    class ContactViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var rowLayout: RelativeLayout
        var nameView: TextView
        var numberView: TextView
        var avatarView: CircleImageView
        var checkBox: CheckBox

        init {
            rowLayout = v.findViewById(R.id.rl)
            nameView = v.findViewById<TextView>(R.id.contactName)
            numberView = v.findViewById<TextView>(R.id.contactNumber)
            avatarView = v.findViewById<CircleImageView>(R.id.contactImg)
            checkBox = v.findViewById<CheckBox>(R.id.checkbox)
        }
    }
}
