/*
 * Feeds a RecyclerView of recent calls that mixes call rows with native ad rows, and marks calls
 * whose number matches a block rule. setData must run first. It stores the activity, list, rules
 * and click listener, then inserts duplicate entries at ad positions so the real calls move down.
 * After that, markBlockedCalls builds blockedFlags over the grown list. getItemViewType uses the
 * same position rule as the inserts, so each ad row lands on a duplicate and the calls keep their
 * order. updateCalls repeats the padding and marking on new contents. onBindViewHolder reads calls
 * and blockedFlags by adapter position and passes taps on a call row to the ItemListener with that
 * position.
 */
package app.adapter

import android.app.Activity
import android.provider.CallLog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemListener
import app.model2.BlockContact
import app.model2.RecentCall
import com.bumptech.glide.Glide
import com.quasavel.activities.MainActivity
import com.quasavel.utils.AppUtils
import de.hdodenhof.circleimageview.CircleImageView
import com.obvorio.apps.R
import engine.app.adshandler.AdManager
import engine.app.ads.utils.AdUtils
import java.text.SimpleDateFormat

class CallerListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Null until setData runs; bind code uses it with !! for Glide, resources and ads, so setData
     * must come before any bind.
     */
    private var activity: MainActivity? = null
    /**
     * After setData this is the caller's own list object, padded with ad copies.
     */
    private var calls: ArrayList<RecentCall>? = ArrayList<RecentCall>()
    private var blockedRules: ArrayList<BlockContact>? = ArrayList<BlockContact>()
    private var clickListener: ItemListener? = null
    private val dateFormat = SimpleDateFormat("dd MMM | HH:mm aa")
    private val callerViewType = 1
    private val adsViewType = 0

    private var selectionListener: SelectionListener? = null
    var isHideDetails = false
        private set
    /**
     * One flag per entry of calls, copies included. markBlockedCalls rebuilds it whenever calls
     * changes, and it is null until the first run.
     */
    private var blockedFlags: BooleanArray? = null

    interface SelectionListener {
    }

    /**
     * Used while padding to read the entry that gets duplicated.
     */
    private fun getCallAt(position: Int): RecentCall {
        return calls!!.get(position)
    }

    fun setData(
        context: MainActivity,
        calls: ArrayList<RecentCall>,
        blockedRules: ArrayList<BlockContact>?,
        recyclerViewClickListener: ItemListener
    ) {
        // The given list is kept as is, not copied, so the inserts below also change the caller's
        // list.
        this.activity = context
        this.calls = calls
        this.blockedRules = blockedRules
        this.clickListener = recyclerViewClickListener
        // Checks the given context because it was just stored as activity.
        if (!AdUtils.isAdsDisabled(context)) {
            if (this.calls != null) {
                // Duplicate the entry at each ad position so the real calls shift down
                var i = 0
                while (i < this.calls!!.size) {
                    // The size is read again after each insert, so every ad position the grown
                    // list reaches holds a copy: 26 calls get copies at 2, 18 and 27 (29 rows).
                    if (i == 2 || (i % 9 == 0 && i > 9)) {
                        this.calls!!.add(i, getCallAt(i))
                    }
                    i++
                }
            }
        }
        // Runs after the inserts so each flag lines up with its padded position.
        markBlockedCalls(this.blockedRules)
    }

    /**
     * Recomputes blockedFlags for every entry, copies included. A call is marked when any blocked
     * number contains its number as a substring, e.g. blocked "+15551234" marks "5551234".
     */
    private fun markBlockedCalls(blockedLists: ArrayList<BlockContact>?) {
        // When calls is null, the previous flags stay in place.
        if (calls != null) {
            blockedFlags = BooleanArray(calls!!.size)
            blockedFlags = BooleanArray(calls!!.size)
            for (i in calls!!.indices) {
                // With no rules, every flag stays false.
                if (blockedLists != null) {
                    for (j in blockedLists.indices) {
                        // One leading "0" is dropped for matching only, so "05551234" matches
                        // the same rule while the call keeps its number. A number of just "0"
                        // becomes empty and matches every rule.
                        val number = if (calls!![i].phoneNumber.startsWith("0")) calls!![i].phoneNumber.substring(1) else calls!![i].phoneNumber
                        // The rule must contain the call number, not the other way round: a call
                        // from "+15551234" does not match the rule "5551234", since "+15551234"
                        // does not start with "0" and is longer than the rule.
                        if (blockedLists[j].number.contains(number)) {
                            blockedFlags!![i] = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the entry at an adapter position, which for an ad position is the inserted copy.
     */
    fun getCall(position: Int): RecentCall {
        return calls!!.get(position)
    }

    override fun getItemCount(): Int {
        if (calls == null) {
            return 0
        }
        return calls!!.size
    }

    /**
     * Must match the insert rule in setData and updateCalls so that ad rows fall on the copies and
     * not on real calls.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!AdUtils.isAdsDisabled(activity)) {
            (if ((position == 2 || (position % 9 == 0 && position > 9))) adsViewType else callerViewType)
        } else {
            callerViewType
        }
    }

    /**
     * Clears and refills the same list object, so the list first passed to setData changes as
     * well.
     */
    fun updateCalls(listRule: ArrayList<RecentCall>) {
        calls!!.clear()
        calls!!.addAll(listRule)

        // Pads the new contents at the same positions as setData, e.g. 10 calls get one copy at 2
        // and become 11 rows.
        if (!AdUtils.isAdsDisabled(activity)) {
            var i = 0
            while (i < calls!!.size) {
                if (i == 2 || (i % 9 == 0 && i > 9)) {
                    calls!!.add(i, getCallAt(i))
                }
                i++
            }
        }

        // Reuses the rules from the last setData; new rules need another setData.
        markBlockedCalls(blockedRules)
        // Refreshes everything because the padding can move every row after an ad position.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Dispatches on the type fixed when the holder was created, so the cast below matches the
        // inflated layout.
        when (holder.itemViewType) {
            callerViewType -> {
                val call = getCall(i)
                // A blocked call shows the block picture, even when a contact photo exists.
                if (blockedFlags != null && blockedFlags!![i]) {
                    Glide.with(activity!!).load(R.drawable.ic_block_dp)
                        .into((holder as CallerListAdapter.CallerViewHolder).avatar)
                } else {
                    if (call.photoUri.length > 0) {
                        Glide.with(activity!!).load(call.photoUri)
                            .into((holder as CallerListAdapter.CallerViewHolder).avatar)
                    } else {
                        if (call.phoneNumber.startsWith("+")) {
                            Glide.with(activity!!).load(R.drawable.default_pic)
                                .into((holder as CallerListAdapter.CallerViewHolder).avatar)
                        } else {
                            Glide.with(activity!!).load(R.drawable.default_pic)
                                .into((holder as CallerListAdapter.CallerViewHolder).avatar)
                        }
                    }
                }

                var name = call.name

                // Two neighbour ids give a name such as "Name (3)": the entry itself plus its
                // neighbours.
                if (!call.neighbourIds.isEmpty()) {
                    // Show how many grouped calls this entry stands for
                    name += " (" + (call.neighbourIds.size + 1) + ")"
                }

                (holder as CallerListAdapter.CallerViewHolder).dateView.text =
                    dateFormat.format(call.startTs).toString()
                holder.nameView.text = name
                // Passes this call's number and an empty text to AppUtils.sendSms.
                holder.messageIcon.setOnClickListener(
                    View.OnClickListener { view ->
                        AppUtils.sendSms(activity!!, call.phoneNumber, "")
                    })
                when (call.type) {
                    CallLog.Calls.INCOMING_TYPE -> holder.typeIcon.setImageDrawable(
                        activity!!.resources.getDrawable(R.drawable.ic_incoming, null)
                    )

                    CallLog.Calls.OUTGOING_TYPE -> holder.typeIcon.setImageDrawable(
                        activity!!.resources.getDrawable(R.drawable.ic_outgoing, null)
                    )

                    CallLog.Calls.MISSED_TYPE -> holder.typeIcon.setImageDrawable(
                        activity!!.resources.getDrawable(R.drawable.ic_missed_call, null)
                    )
                }

                // The captured i is the padded adapter position from this bind, which getCall
                // resolves to the same entry.
                holder.frame.setOnClickListener { view ->
                    clickListener!!.onItemClick(
                        view, i
                    )
                }
            }

            adsViewType -> {
                // The ads setting is read again at bind time.
                if (!AdUtils.isAdsDisabled(activity)) {
                    println("AdapterRule logs checking for recycler native medium grid")
                    val adsHolder = holder as CallerListAdapter.AdsViewHolder
                    // Clearing first stops a recycled ad row from holding two ad views.
                    adsHolder.layout.removeAllViews()
                    adsHolder.layout.addView(
                        AdManager.getInstance().getNativeMediumView(
                            activity as Activity
                        )
                    )
                }
            }
        }
    }

    /**
     * With ads disabled, or for any type other than adsViewType, a caller row is inflated. It
     * reads the ads setting from activity, which is set by setData.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (!AdUtils.isAdsDisabled(activity)) {
            if (viewType == callerViewType) {
                viewHolder = CallerViewHolder(
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.adapter_caller_list, viewGroup, false)
                )
            } else {
                if (viewType == adsViewType) {
                    viewHolder = AdsViewHolder(
                        LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.custum_ads_test, viewGroup, false)
                    )
                } else {
                    viewHolder = CallerViewHolder(
                        LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.adapter_caller_list, viewGroup, false)
                    )
                }
            }
        } else {
            viewHolder = CallerViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.adapter_caller_list, viewGroup, false)
            )
        }
        return viewHolder
    }

    fun setSelectionListener(listenerSelection: SelectionListener) {
        this.selectionListener = listenerSelection
    }

    /**
     * Looks up the call row's child views once per holder, so binds reuse these references.
     */
    class CallerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frame: RelativeLayout
        val nameView: TextView
        val dateView: TextView
        val avatar: CircleImageView
        val typeIcon: ImageView
        val messageIcon: ImageView

        init {
            frame = itemView.findViewById<RelativeLayout>(R.id.item_recents_frame)
            nameView = itemView.findViewById<TextView>(R.id.item_recents_name)
            avatar = itemView.findViewById<CircleImageView>(R.id.item_recents_image)
            typeIcon = itemView.findViewById<ImageView>(R.id.item_recents_type)
            dateView = itemView.findViewById<TextView>(R.id.item_recents_date_time)
            val durationView = itemView.findViewById<TextView>(R.id.item_recents_duration)
            messageIcon = itemView.findViewById<ImageView>(R.id.direct_message)
        }
    }

    /**
     * Holds the container that each ad bind empties and refills.
     */
    internal class AdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout

        init {
            layout = itemView.findViewById<LinearLayout>(R.id.relative_ads_background)
        }
    }
}
