/*
 * Shows a list of recent calls as checkable rows, with native ad rows at fixed positions unless
 * ads are disabled. getItemViewType picks the row kind for each position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills that row from the call at the same
 * index. Ad rows share the index space of callList, so the call at an ad position is drawn as an
 * ad. Selection state lives in checkedItems, one flag per entry. The checkbox listener writes
 * these flags and each bind reads them back, so recycled rows show the right state.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.provider.CallLog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model2.RecentCall
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import com.obvorio.apps.R
import engine.app.adshandler.AdManager
import engine.app.ads.utils.AdUtils
import java.text.SimpleDateFormat

class CallHistoryAdapter(
    private val context: Context,
    val callList: ArrayList<RecentCall>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct.
     */
    private val adsViewType: Int = 0
    private val contactViewType: Int = 1
    /**
     * Uses the default locale; HH gives a 24-hour hour next to the am/pm marker from aa.
     */
    private val dateFormat = SimpleDateFormat("dd MMM | HH:mm aa")
    /**
     * Sized once from callList when the adapter is built, so callList must be non-null at
     * construction or this throws; index i holds the checked state of row i.
     */
    val checkedItems = BooleanArray(callList!!.size)

    /**
     * Throws if callList is null or position is outside the list.
     */
    fun getCall(position: Int): RecentCall {
        return callList!![position]
    }

    override fun getItemCount(): Int {
        Log.d("TAG", "getItemCount: " + callList!!.size)
        return callList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 2 and every ninth position after 9 hold a native ad
        return if (!AdUtils.isAdsDisabled(context)) {
            (if ((position == 2 || (position % 9 == 0 && position > 9))) adsViewType else contactViewType)
        } else {
            contactViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the type computed again from position, so a change in the ads setting
        // between create and bind can cast a holder to the wrong class.
        when (getItemViewType(position)) {
            contactViewType -> {
                val call = getCall(position)
                // An empty name falls back to the phone number.
                if (call.name.length > 0) {
                    (holder as CallHistoryAdapter.ContactViewHolder).nameView.text = call.name
                } else {
                    (holder as CallHistoryAdapter.ContactViewHolder).nameView.text =
                        call.phoneNumber
                }
                (holder as CallHistoryAdapter.ContactViewHolder).checkBox.isChecked =
                    checkedItems[position]
                // Set again on every bind, capturing this position, so a recycled holder always
                // writes to the index it was last bound to.
                holder.checkBox.setOnClickListener { view ->
                    Log.d("TAG", "onBindViewHolder click: ")
                    checkedItems[position] = (view as CheckBox).isChecked
                }
                // A tap anywhere on the row clicks the checkbox, which toggles it and runs the
                // listener above, keeping checkedItems in step.
                holder.rootLayout.setOnClickListener {
                    holder.checkBox.performClick()
                }
                // Without a photo URI the default picture is loaded instead.
                if (call.photoUri.length > 0) {
                    Glide.with(context).load(call.photoUri)
                        .into(holder.avatar)
                } else {
                    if (call.name.length > 0) {
                        Glide.with(context).load(R.drawable.default_pic)
                            .into(holder.avatar)
                    } else {
                        Glide.with(context).load(R.drawable.default_pic)
                            .into(holder.avatar)
                    }
                }
                // SimpleDateFormat.format accepts a Number as milliseconds since the epoch or a
                // Date; other types throw.
                holder.dateView.text = dateFormat.format(call.startTs).toString()
                // Only incoming, outgoing and missed types set an icon here.
                when (call.type) {
                    CallLog.Calls.INCOMING_TYPE -> holder.typeIcon.setImageDrawable(
                        context.resources.getDrawable(
                            R.drawable.ic_incoming,
                            null
                        )
                    )

                    CallLog.Calls.OUTGOING_TYPE -> holder.typeIcon.setImageDrawable(
                        context.resources.getDrawable(
                            R.drawable.ic_outgoing,
                            null
                        )
                    )

                    CallLog.Calls.MISSED_TYPE -> holder.typeIcon.setImageDrawable(
                        context.resources.getDrawable(
                            R.drawable.ic_missed_call,
                            null
                        )
                    )
                }
            }

            adsViewType -> {
                // The ads setting is read again at bind time.
                if (!AdUtils.isAdsDisabled(context)) {
                    println("AdapterRule logs checking for recycler native medium grid")
                    val adsHolder = holder as CallHistoryAdapter.AdsViewHolder
                    // Clearing first stops a recycled ad row from holding two ad views.
                    adsHolder.adsLayout.removeAllViews()
                    adsHolder.adsLayout.addView(
                        AdManager.getInstance().getNativeMediumView(context as Activity)
                    )
                }
            }
        }
    }

    /**
     * With ads disabled, or for any type other than adsViewType, a contact row is inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (!AdUtils.isAdsDisabled(context)) {
            if (viewType == contactViewType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_call_history_block_list, parent, false)
                viewHolder = ContactViewHolder(view)
            } else {
                if (viewType == adsViewType) {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custum_ads_test, parent, false)
                    viewHolder = AdsViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_call_history_block_list, parent, false)
                    viewHolder = ContactViewHolder(view)
                }
            }
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_call_history_block_list, parent, false)
            viewHolder = ContactViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Looks up the row's child views once, so each bind does not search the view tree again.
     */
    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val avatar: CircleImageView
        val typeIcon: ImageView
        val dateView: TextView
        val checkBox: CheckBox
        val rootLayout: RelativeLayout

        init {
            nameView = itemView.findViewById<TextView>(R.id.contactName)
            avatar = itemView.findViewById<CircleImageView>(R.id.contactImg)
            checkBox = itemView.findViewById<CheckBox>(R.id.chBlock)
            typeIcon = itemView.findViewById<ImageView>(R.id.item_recents_type)
            dateView = itemView.findViewById<TextView>(R.id.item_recents_date_time)
            rootLayout = itemView.findViewById<RelativeLayout>(R.id.rl)
        }
    }

    /**
     * Holds the container that each ad bind empties and refills.
     */
    internal class AdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adsLayout: LinearLayout

        init {
            adsLayout = itemView.findViewById<LinearLayout>(R.id.relative_ads_background)
        }
    }
}
