/*
 * Shows the blocked contacts and lets the user unblock one or open screens that add blocks.
 * onCreateView wires the views and calls loadContacts, which observes BlockRepository's LiveData
 * on the view lifecycle, reverses each answer in place and hands it to showContacts. showContacts
 * inserts ad-slot copies into that same list and builds a BlockListAdapter whose row clicks come
 * back to onItemClick. A click stores position and opens the unblock dialog, which deletes through
 * the repository, removes that index from blockContactList and broadcasts a refresh. A local
 * ACTION_REFRESH_RECEIVER broadcast reloads with a duplicate check that compares list sizes across
 * answers through contact_count and refreshedCount, while SearchTask filters the current list on a
 * background thread and shows the matches the same way.
 */
package com.quasavel.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.adapter.BlockListAdapter
import app.listener.ItemListener
import app.model2.BlockContact
import app.repository.BlockRepository

import com.quasavel.activities.BlockContactActivity
import com.quasavel.activities.BlockNumberActivity
import com.obvorio.apps.R

import engine.app.ads.utils.AdUtils

import java.lang.ref.WeakReference


/**
 * Acts as its own swipe-refresh listener and as the ItemListener handed to each BlockListAdapter
 * it builds, so row clicks and long clicks come back to this class.
 */
class BlockFragment : BaseDialerFragment(), SwipeRefreshLayout.OnRefreshListener,
    ItemListener {
    private var adapter: BlockListAdapter? = null
    /**
     * Request code that onActivityResult checks, together with RESULT_OK, before removing the item
     * at position.
     */
    private val REQ_CODE_UNBLOCK = 199

    private var progressBar: LinearLayout? = null
    private lateinit var ll: LinearLayout
    private lateinit var noContactFound: LinearLayout
    private lateinit var fabBlock: ImageView
    private var overlayBg: ImageView? = null
    /**
     * Holds the latest LiveData answer, reversed in place; showContacts receives this same
     * reference and inserts the ad copies into it, so the unblock paths index it with adapter
     * positions.
     */
    private var blockContactList = ArrayList<BlockContact>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeLayout: SwipeRefreshLayout
    /**
     * Adapter position of the last clicked row, set by onItemClick; the dialog's yes handler and
     * onActivityResult read it with !!, so both need a click to have happened first.
     */
    private var position: Int? = null
    private var customFloatingPopup: FrameLayout? = null
    private var fabDialer: ImageView?= null
    private var fabHistory: ImageView?= null
    private var fabContact: ImageView?= null
    private var fabCross: ImageView?= null
    /**
     * Size of blockContactList at the latest LiveData answer, taken before the ad copies are
     * inserted; the next refresh answer compares its own size with it.
     */
    private var contact_count = 0
    /**
     * Keeps the current load's LiveData so the next load can detach this fragment's observers from
     * it before observing a new one.
     */
    private var blockedLive: LiveData<*>? = null

    /**
     * Set to the list size on the first answer of a refresh load and compared right away with
     * contact_count.
     */
    private var refreshedCount = -1

    /**
     * Swaps the block button for the floating popup and binds the handlers of its three list
     * entries and four round buttons; every handler hides the popup again, and binding on each
     * opening replaces the earlier listeners rather than adding to them.
     */
    private fun showBlockOptions(view: View) {
        val relativeLayout=requireView().findViewById<RelativeLayout>(R.id.delete_layout)
        // The block-number, block-contact, dialer, contact and cross handlers leave delete_layout
        // non-clickable as well.
        relativeLayout.isClickable=false
        customFloatingPopup?.visibility = View.VISIBLE
        // Set click listeners for the items in the custom floating popup
        fabBlock?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.blockNumList).setOnClickListener {
            onBlockNumberClick(it)
        }

        // Block Contacts Click Listener
        requireView().findViewById<TextView>(R.id.blockContList)?.setOnClickListener {
            onBlockContactClick(it)
        }

        // Call Log Click Listener
        requireView().findViewById<TextView>(R.id.blockLogList).setOnClickListener {
            onCallLogClick(it)
        }

        // Dialer Click Listener
        fabDialer?.setOnClickListener {
            onDialerClick(it)
        }

        // Contact Click Listener
        fabContact?.setOnClickListener {
            onFabContactClick(it)
        }

        // History Click Listener
        fabHistory?.setOnClickListener {
            onHistoryClick(it)
        }

        // Cross Click Listener
        fabCross?.setOnClickListener {
            onCrossClick(it)
        }

    }

    /**
     * Restores the block button, closes the popup, starts BlockNumberActivity and hides the
     * overlay; onDialerClick runs the same steps in another order.
     */
    private fun onBlockNumberClick(view: View) {
        fabBlock?.visibility = View.VISIBLE
        customFloatingPopup?.visibility = View.GONE
        val intent = Intent(requireContext(), BlockNumberActivity::class.java)
        requireContext().startActivity(intent)
        val relativeLayout=requireView().findViewById<RelativeLayout>(R.id.delete_layout)
        relativeLayout.isClickable=false
        hideOverlay()
    }

    /**
     * Same steps as onFabContactClick: both open BlockContactActivity, one from the popup's list
     * entry, the other from its round button.
     */
    private fun onBlockContactClick(view: View) {
        Log.d("TAG", "onCreateView1234: ")
        customFloatingPopup?.visibility = View.GONE
        fabBlock?.visibility = View.VISIBLE
        val intent = Intent(context, BlockContactActivity::class.java)
        requireContext().startActivity(intent)
        val relativeLayout=requireView().findViewById<RelativeLayout>(R.id.delete_layout)
        relativeLayout.isClickable=false
        hideOverlay()
    }

    /**
     * Unlike the other popup handlers, this one and onHistoryClick leave the overlay and
     * delete_layout as they are.
     */
    private fun onCallLogClick(view: View) {
        customFloatingPopup?.visibility = View.GONE
        fabBlock?.visibility = View.VISIBLE
        val intent = Intent(requireActivity(), CallLogBlockFragment::class.java)
        requireActivity().startActivity(intent)
    }

    private fun onDialerClick(view: View) {
        customFloatingPopup?.visibility = View.GONE
        val intent = Intent(requireContext(), BlockNumberActivity::class.java)
        requireContext().startActivity(intent)
        fabBlock?.visibility = View.VISIBLE
        val relativeLayout=requireView().findViewById<RelativeLayout>(R.id.delete_layout)
        relativeLayout.isClickable=false
        hideOverlay()

    }

    private fun onFabContactClick(view: View) {
        fabBlock?.visibility = View.VISIBLE
        customFloatingPopup?.visibility = View.GONE
        val intent = Intent(context, BlockContactActivity::class.java)
        requireContext().startActivity(intent)
        val relativeLayout=requireView().findViewById<RelativeLayout>(R.id.delete_layout)
        relativeLayout.isClickable=false
        hideOverlay()
    }

    private fun onHistoryClick(view: View) {
        customFloatingPopup?.visibility = View.GONE
        fabBlock?.visibility = View.VISIBLE
        val intent = Intent(requireActivity(), CallLogBlockFragment::class.java)
        requireActivity().startActivity(intent)
    }

    /**
     * Closes the popup without starting anything and leaves the overlay image as it is.
     */
    private fun onCrossClick(view: View) {
        fabBlock?.visibility = View.VISIBLE
        customFloatingPopup?.visibility = View.GONE
        val relativeLayout=requireView().findViewById<RelativeLayout>(R.id.delete_layout)
        relativeLayout.isClickable=false
    }


    /**
     * Bound to R.id.button in onCreateView; passes the context to requestDialerRole.
     */
    private fun onOKButtonClick(view: View) {
        requestDialerRole(requireContext())

    }

    /**
     * Replaced on every loadContacts call, so the unblock paths delete through the instance the
     * latest load created and need a load to have run first.
     */
    private lateinit var blockRepository: BlockRepository

    /**
     * Confirms the unblock of the row at position. On yes it deletes that adapter item through the
     * repository, removes the same index from blockContactList, clears both counters, broadcasts
     * CallLogFragment.refreshAction and redraws the adapter.
     */
    private fun showUnblockDialog() {
        fabBlock?.visibility = View.VISIBLE
        customFloatingPopup?.visibility = View.GONE
        val mDialogView =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.block_alert_dialog, null)

        val deleteDialog = AlertDialog.Builder(requireContext()).create()
        deleteDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        deleteDialog.setView(mDialogView)
        val cancel = mDialogView.findViewById<View>(R.id.cancel_unblock)
        cancel.setOnClickListener {
            deleteDialog.dismiss()
        }

        val yes = mDialogView.findViewById<View>(R.id.unblock_contact)
        yes.setOnClickListener {
            // getBlockItem and removeAt use the same index; showContacts built the adapter on this
            // same list reference, ad copies included.
            val unblocked = adapter?.getBlockItem(position!!)
            blockRepository.deleteContactAsync(unblocked)
            blockContactList.removeAt(position!!)
            // With contact_count at 0, a refresh answer that arrives next can't show the duplicate
            // toast, because the check needs a nonzero previous count.
            refreshedCount = -1
            contact_count = 0
            val intent = Intent(CallLogFragment.refreshAction)
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            adapter?.notifyDataSetChanged()
            deleteDialog.cancel()
        }

        deleteDialog.show()
    }

    /**
     * Inflates the layout, looks up the views, starts the first load without a duplicate check,
     * wires the block button, swipe refresh and role button, and registers refreshReceiver for
     * ACTION_REFRESH_RECEIVER.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_block, container, false
        )

        // Initialize the custom floating popup view
         customFloatingPopup = root.findViewById<FrameLayout>(R.id.custom_floating_popup)
         fabDialer = root.findViewById<ImageView>(R.id.fab_dialer)
        fabHistory = root.findViewById<ImageView>(R.id.fab_history)
        fabContact = root.findViewById<ImageView>(R.id.fab_contact)
        fabCross = root.findViewById<ImageView>(R.id.fab_cross)
        fabContact = root.findViewById<ImageView>(R.id.fab_contact)
        fabCross = root.findViewById<ImageView>(R.id.fab_cross)
        noContactFound = root.findViewById(R.id.no_contact_found)
        val relativeLayout = root.findViewById<RelativeLayout>(R.id.delete_layout)
        recyclerView = root.findViewById(R.id.mRecyclerView)
        val cancel = root.findViewById<Button>(R.id.unblocked_cancel)
        val yes = root.findViewById<TextView>(R.id.unblocked_yes)
        overlayBg = root.findViewById<ImageView>(R.id.overlay_bg)

        recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        progressBar = root.findViewById(R.id.progress_bar)
        ll = root.findViewById(R.id.ll)
        fabBlock = root.findViewById(R.id.fab_block)
        ll.visibility = View.GONE
        fabBlock.visibility = View.VISIBLE
        // Runs after ll, fabBlock, recyclerView and noContactFound are assigned, which
        // showContacts reads; LiveData delivers to the observer only once the view lifecycle is
        // started.
        loadContacts(false)

        fabBlock.setOnClickListener {
           showBlockOptions(it)
        }

        swipeLayout = root.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        swipeLayout.setOnRefreshListener(this)

        context?.let {
            // The receiver is removed with the view, in onDestroyView.
            LocalBroadcastManager.getInstance(it).registerReceiver(
                refreshReceiver,
                IntentFilter("ACTION_REFRESH_RECEIVER")
            )
        }

        val button = root.findViewById<Button>(R.id.button)
        button.setOnClickListener(this::onOKButtonClick)



        return root
    }

    /**
     * Reloads with refresh set to true, so that load's first answer runs the duplicate check in
     * loadContacts.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val refresh = true
            loadContacts(refresh)
        }
    }

    /**
     * Indexes blockContactList directly, so the position counts the inserted ad copies and one out
     * of range throws.
     */
    private fun getContact(position: Int): BlockContact {
        return blockContactList[position]
    }

    /**
     * gets contacts list from database and display it on recycler view
     * @param refresh if it is true the new list size is compared with the previous one to detect a duplicate contact
     * */
    private fun loadContacts(refresh: Boolean) {
        // Returns before creating a repository when the fragment is detached.
        context?: return
        viewLifecycleOwner?: return
        // Each load creates a new repository and a new observer on the view's lifecycle, in place
        // of the previous load's observer.
        blockRepository = BlockRepository(requireContext())
        blockedLive?.removeObservers(viewLifecycleOwner)
        val blockRepositoryLive = blockRepository.getAllBlockedLive()
        blockedLive = blockRepositoryLive

        // Only the load's first answer is a refresh: the same list answers again on later changes.
        var firstAnswer = refresh
        // Runs on each change of the blocked list while the view lifecycle is active, not once per
        // load.
        blockRepositoryLive?.observe(viewLifecycleOwner, Observer {
            try {
                // When the value is not an ArrayList the cast throws, the exception is swallowed,
                // and the previous blockContactList is reversed and shown again.
                blockContactList = it as ArrayList<BlockContact>
            } catch (e: java.lang.Exception) {

            }
            // Reverses in place, so rows appear in the opposite order to the one the repository
            // returns.
            blockContactList.reverse()
            // Every load sets the baseline for the next one. Broadcast-driven refreshes first
            // compare against it.
            if (firstAnswer) {
                firstAnswer = false
                refreshedCount = blockContactList.size
                // The duplicate check compares this load's size with the baseline count. With a
                // baseline of 5, a refresh that still returns 5 shows the toast and resets refreshedCount to
                // -1. A refresh that returns 6 leaves refreshedCount at 6 and stays silent. A baseline of 0
                // never shows the toast.
                if (contact_count != 0 && contact_count == refreshedCount) {
                    refreshedCount = -1
                    context?.let {
                        Toast.makeText(
                            it,
                            "You may have added Duplicate contact",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // Taken before showContacts inserts the ad copies into this same list: with 20 entries
            // and ads on, contact_count is 20 while the list then holds 22.
            contact_count = blockContactList.size

            println("SearchAsyncTask.doInBackground hi log block bbb ${blockContactList.size}")
            showContacts(blockContactList)

        })

    }


    /**
     * Filters the fragment's current list off the main thread and shows the matches; the fragment
     * is held through a WeakReference, so the task alone does not keep it reachable.
     */
    class SearchTask(blockFragment: BlockFragment,query:String) :
        AsyncTask<Void, ArrayList<BlockContact>, ArrayList<BlockContact>>() {

        /**
         * Split on single spaces in doInBackground; a contact matches when any piece appears in
         * its name and number joined together.
         */
        private var searchQuery: String = query
         private val blockFragmentRef = WeakReference(blockFragment)


        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()

        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): ArrayList<BlockContact> {
            val list = ArrayList<BlockContact>()

            blockFragmentRef.get()!!.apply {
                Log.d("TAG", "onQueryTextSubmit111: $blockContactList")
                blockFragmentRef.get()?.let { blockFragment ->
                    blockFragmentRef.get()!!.blockContactList?.let { contacts ->
                        Log.d("TAG", "onQueryTextSubmit1111: ${blockFragmentRef.get()!!.blockContactList.size}")

                        for (contact in blockFragmentRef.get()!!.blockContactList) {
                            // The shown list repeats entries under its ad slots; each is matched once.
                            if (contact != null && contact !in list) {
                                // Name and number are joined with no separator, so a keyword can
                                // match across the seam: name Ann with number 12 gives Ann12,
                                // which contains n1.
                                val stringBuilder = StringBuilder()
                                stringBuilder.append(contact.name)
                                stringBuilder.append(contact.number)

                                // A query such as ann 12 gives the keywords ann and 12; two spaces
                                // in a row give an empty keyword, which every string contains, so
                                // every contact matches.
                                val keywords = searchQuery.split(Regex(" ")).toTypedArray()
                                for (keyword in keywords) {

                                    // Both sides are lowercased, so the match ignores case.
                                    if (stringBuilder.toString().lowercase().contains(keyword.lowercase())) {


                                        list.add(contact)
                                        // Stops at the first matching keyword, so each contact is
                                        // added once.
                                        break
                                    }
                                }

                            }
                        }
                    }
                }
                println("SearchAsyncTask.doInBackground hi log block ccc ${list.size}")
            }
            println("SearchAsyncTask.doInBackground hi log block aaa ${list.size}")
            return list
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: ArrayList<BlockContact>) {
            super.onPostExecute(result)
            // Shows the matches through showContacts, which also inserts ad copies into this list
            // when ads are on.
            blockFragmentRef.get()!!.showContacts(result)
        }
    }

    /**
     * displays data available in database
     * @param list is the contact list got from database earlier
     * */
    private fun showContacts(list: ArrayList<BlockContact>) {
        // Hidden before the context check, so the progress bar goes away even when the fragment is
        // detached.
        progressBar?.visibility = View.GONE
        context ?: return
        // An empty list shows no_contact_found in place of the recycler view.
        if (list.isNotEmpty()) {
            // repeats entries at the adapter's ad positions unless ads are disabled, so each slot
            // covers a copy. Example with 20 entries: a copy of entry 2 is inserted at index 2,
            // then a copy of the entry now at index 18 is inserted there; the bound grows with the
            // list, so every slot it reaches gets its copy.
            if (!AdUtils.isAdFree(context)) {
                // Inserting at i moves the original entry to i+1 and i++ lands on it, so a copy is
                // not copied again: at i = 2 the copy sits at 2, the original at 3, and the loop
                // goes on at 3.
                var i = 0
                while (i < list.size) {
                    if (i == 2 || ((i % 9 == 0 && i > 9))) {
                        list.add(i, list[i])
                    }
                    i++
                }
            }
            ll.visibility = View.GONE
            fabBlock.visibility = View.VISIBLE
            noContactFound.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // Passes this fragment as the ItemListener, so onItemClick receives positions that
            // count the ad copies.
            adapter = BlockListAdapter(requireContext(), list, this)
            recyclerView.adapter = adapter

        } else {
            ll.visibility = View.GONE
            fabBlock.visibility = View.VISIBLE
            noContactFound.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }

    }

    /**
     * shows the unblock dialog for the clicked item
     * @param view current view item
     * @param position is the item click position
     * */
    override fun onItemClick(view: View, position: Int) {
        // Stored for the dialog's yes handler and onActivityResult, which both read it with !!.
        this.position = position
        fabBlock.visibility = View.GONE
        showUnblockDialog()
        // An empty listener makes the overlay clickable, so it takes taps instead of letting them
        // reach the views underneath.
        overlayBg?.setOnClickListener {
        }
    }

    private fun hideOverlay() {
        overlayBg?.visibility = View.GONE
    }


    /**
     * call when swipe gesture on layout
     * */
    override fun onRefresh() {
        // Refresh items
        loadContacts(false)
        // Clears the spinner at once; the load's observer fills the list when its answer arrives.
        swipeLayout.isRefreshing = false
    }

    /**
     * called on item long click; not handled
     * */
    override fun onItemLongClick(view: View, position: Int): Boolean {

        return false

    }


    /**
     * Performs the same removal as the dialog's yes handler, but sends no refresh broadcast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_UNBLOCK && resultCode == Activity.RESULT_OK) {
            val unblocked = adapter?.getBlockItem(position!!)
            blockRepository.deleteContactAsync(unblocked)
            blockContactList.removeAt(position!!)
            refreshedCount = -1
            contact_count = 0
            adapter?.notifyDataSetChanged()
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onDestroy() {
        super.onDestroy()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(refreshReceiver)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Each onCreateView registers refreshReceiver again, so removing it here keeps one
     * registration per view and stops reloads into views that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(refreshReceiver)
        }
    }

}
