/*
 * Builds a detail screen for one phone number from a list of RecentCall objects passed in the
 * intent. That list is merged with stored calls of the same number and sorted newest first.
 * initViews wires the views, starts an action mode that reveals the selection controls, and
 * observes the block repository so the block button tracks whether the number is blocked. Taps
 * flow through onClick to call, message, toggle the block or switch tabs; the recordings tab loads
 * a fragment into a container. The phoneNumber, contactName and canBlock fields are shared by the
 * dialogs, the popup menu and the companion accessors, so initViews must run before any of them.
 */
package com.quasavel.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quasavel.fragments.CallLogFragment
import com.quasavel.utils.AppPreferences
import com.quasavel.utils.AppUtils
import com.obvorio.apps.R
import com.calldorado.Calldorado
import com.calldorado.search.manual_search.CDOPhoneNumber
import com.calldorado.search.manual_search.CDOSearchProcessListener

import app.adapter.CallHistoryAdapter2
import app.model2.BlockContact
import app.model2.RecentCall
import app.repository.BlockRepository
import app.telecom.CallActionsKt
import app.fragment.RecordDetailListFragment
import app.fragment.RecordingListFragment
import app.recording.callback.RecordingBase

// Shows the call history and the call recordings of one number in two tabs, with actions to call,
// message, open WhatsApp, block or unblock, share, edit or delete the contact, and a caller ID search.
class CallDetailsActivity : BaseActivity(),  View.OnClickListener ,  CallHistoryAdapter2.CallActionListener, CallHistoryAdapter2.FinishListener {
    private var recyclerView: RecyclerView? = null
    private var recordContainer: FrameLayout? = null
    /**
     * Set once in initViews when the action mode starts; setPageTitle does nothing while it is
     * null.
     */
    private var actionMode: ActionMode? = null
    private var callerIdLayout: RelativeLayout? = null
    private var detailLayout: RelativeLayout? = null
    private var blockImg: ImageView? = null
    private var unblockImg: ImageView? = null
    private var popupMenuImg: ImageView? = null
    private var backImg: ImageView? = null
    /**
     * Taken from the intent's first call before merging and sorting, and used only by the contact
     * deletion in the popup menu.
     */
    private var firstPhoneNumber: String? = null
    private var firstName: String? = null
    private lateinit var tvBlock: TextView
    private lateinit var imageView: ImageView
    private lateinit var blockRepository: BlockRepository
    /**
     * The stored entry for this number, filled by the repository observer; the unblock dialog
     * deletes it and skips deletion when it is null.
     */
    private var blockContact: BlockContact? = null
    /**
     * True when the number is not blocked, so toggleBlock offers the block dialog; false offers
     * the unblock dialog. Set by the observer and by both dialogs.
     */
    private var canBlock = false
    private var totalCallsText: TextView? = null
    /**
     * Select-all box; its checked state also decides in showDeleteDialog whether the call log is
     * cleared by number or only the selection is removed.
     */
    lateinit var allCheckbox: CheckBox
    private var tvSelectAll: TextView? = null
    private var adapter: CallHistoryAdapter2? = null
    private var fabDelete: ImageView? = null
    private var recordings: ArrayList<RecordingBase>? = null
    private var historyTab: TextView? = null
    private var recordingTab: TextView? = null
    /**
     * Number shown and acted on; set in initViews from the newest call and stripped of spaces when
     * the number is blocked.
     */
    private var phoneNumber: String = ""
    private var contactName: String = ""
    private var photoUri: String = ""

    /**
     * Shows a full-screen popup under the menu icon with edit, share and delete entries; tapping
     * the background layout dismisses it. Edit and share dismiss the popup after acting, while
     * delete opens a confirmation dialog and closes the popup only when the contact was removed.
     */
    @SuppressLint("Range")
    private fun showPopupMenu(v: View) {
        val popupWindow = PopupWindow(this)
        val popupView = LayoutInflater.from(this).inflate(R.layout.custom_popup_menu, null)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.setBackgroundDrawable(null)
        popupWindow.contentView = popupView
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(v)
        popupView.findViewById<View>(R.id.parent_layout).setOnClickListener { popupWindow.dismiss() }

        val rlEdit = popupView.findViewById<RelativeLayout>(R.id.rl_edit)
        val rlShare = popupView.findViewById<RelativeLayout>(R.id.rl_share)
        val rlDelete = popupView.findViewById<RelativeLayout>(R.id.rl_delete)
        rlEdit.setOnClickListener { _ ->
            val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            startActivity(intent)
            popupWindow.dismiss()
        }
        rlShare.setOnClickListener { _ ->
            if (contactName != phoneNumber) {
                AppUtils.shareContact(this, contactName, phoneNumber)
            } else {
                AppUtils.shareContact(this, "Contact Number", phoneNumber)

            }
            popupWindow.dismiss()
        }
        rlDelete.setOnClickListener {
            val popupView1 = LayoutInflater.from(this).inflate(R.layout.custom_delte_alert_dialog, null)
            val deleteDialog = AlertDialog.Builder(this).create()
            deleteDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            deleteDialog.setView(popupView1)
            val delete = popupView1.findViewById<View>(R.id.delete_contact)

            // Deletion uses the intent's first number and name. On success the activity finishes
            // because the contact it shows is gone; on failure the hint assumes the number was
            // never saved.
            delete.setOnClickListener {
                val hasDeleted = deleteContact(this, firstPhoneNumber, firstName)
                Log.d("TAG", "displayPopupWindow: $firstPhoneNumber,$firstName,$hasDeleted")
                if (hasDeleted) {

                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show()
                    finish()
                    popupWindow.dismiss()

                } else {
                    Toast.makeText(this, "Save the contact first", Toast.LENGTH_SHORT).show()
                }
                deleteDialog.dismiss()
            }
            val cancel = popupView1.findViewById<View>(R.id.cancel_unblock)
            cancel.setOnClickListener { deleteDialog.dismiss() }
            deleteDialog.show()
        }
    }

    /**
     * Confirms deleting the calls selected in the adapter. With nothing selected it only shows a
     * hint. When the select-all box is checked, the call log is cleared by number through AppUtils
     * and the screen closes, since no history remains. Otherwise a CallDeleteTask is started for
     * the selection. The dialog is cancelled in each branch.
     */
    private fun showDeleteDialog() {
        val popupView = LayoutInflater.from(this).inflate(R.layout.delete_alert_dialog, null)
        val deleteDialog = AlertDialog.Builder(this).create()
        deleteDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        deleteDialog.setView(popupView)
        val cancel = popupView.findViewById<View>(R.id.cancel_unblock)
        cancel.setOnClickListener { deleteDialog.dismiss() }
        val delete = popupView.findViewById<View>(R.id.delete_contact)
        delete.setOnClickListener {
            if (adapter!!.getSelectedPositions().size > 0) {


                if (allCheckbox.isChecked) {
                    AppUtils.deleteCallLogByNumber(this, phoneNumber)
                    Toast.makeText(
                        this,
                        contactName + " " + getString(R.string.deleted),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    val asyncDeleteCalls = CallDeleteTask(this)
                    asyncDeleteCalls.execute()

                }
            } else {
                Toast.makeText(this, getString(R.string.select_first), Toast.LENGTH_SHORT).show()

            }
            deleteDialog.cancel()
        }
        deleteDialog.show()
    }

    /**
     * Starts a caller ID search through the Calldorado SDK. The caller shows a loader first, and
     * the failure and success callbacks both hide it. Only the per-minute search limit error gets
     * a dialog; any other failure just hides the loader.
     */
    private fun lookupCallerId(phone: String) {
        Calldorado.search(this, CDOPhoneNumber(phone),object : CDOSearchProcessListener {
            override fun u(s: String) {

            }

            override fun onSearchFailed(s: String) {
                // The error text is matched as a case-insensitive substring, so extra text around
                // the code still triggers the dialog.
                if (s.contains("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED", ignoreCase = true)) {
                    val alertDialogBuilder = AlertDialog.Builder(this@CallDetailsActivity, R.style.AppThemeDialogLight)
                    alertDialogBuilder.setMessage(this@CallDetailsActivity.resources.getString(R.string.mobile_number_tracker_failed))
                    alertDialogBuilder.setPositiveButton("Dismiss", { dialogInterface, i ->
                        dialogInterface.cancel()
                    })
                    val alert = alertDialogBuilder.create()
                    alert.show()
                }
                hideLoader()
            }

            override fun onSearchSuccess(success: Boolean) {
                hideLoader()
                Log.d("LocationFragment", "Test onSearchSent onSearchSuccess......")
            }

            override fun onSearchSent() {
                Log.d("LocationFragment", "Test onSearchSent..")
            }

        })
    }

    /**
     * Drives the selection mode started in initViews. Preparing it reveals the delete button, the
     * select-all box and its label, and hides the toolbar. Destroying it reverses that and turns
     * the adapter's edit mode off.
     */
    private class ActionModeCallback(private val callDetailsActivity: CallDetailsActivity, private val menuRes: Int, private val deleteButton: ImageView?) : ActionMode.Callback {
        private var checkBox: CheckBox? = null

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {

            mode.menuInflater.inflate(menuRes, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {

            deleteButton?.visibility = View.VISIBLE
            callDetailsActivity.allCheckbox.visibility = View.VISIBLE
            callDetailsActivity.tvSelectAll?.visibility = View.VISIBLE
            callDetailsActivity.findViewById<Toolbar>(R.id.mToolbar).visibility = View.GONE
            checkBox?.setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    Log.d("TAG", "onCreateActionMode: ")
                }
            }

            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            callDetailsActivity.allCheckbox.visibility = View.GONE
            callDetailsActivity.tvSelectAll?.visibility = View.GONE
            // notifyDataSetChanged follows setEditMode so rows already bound are redrawn in the
            // new mode.
            callDetailsActivity.adapter?.setEditMode(false)
            callDetailsActivity.adapter?.notifyDataSetChanged()
            deleteButton?.visibility = View.GONE
            callDetailsActivity.findViewById<Toolbar>(R.id.mToolbar).visibility = View.VISIBLE
        }
    }

    /**
     * Writes the count into the action mode title. For example, 3 selected gives the selected
     * label followed by " : 3". It is reached through setTitleOf from the adapter's selection
     * listener.
     */
    private fun setPageTitle(selectedCount: Int) {
        if (actionMode != null) {
            Log.d("TAG", "setPageTitle: $actionMode")
            actionMode!!.setTitle(getString(R.string.selected) + " : $selectedCount")
        }
    }

    /**
     * Asks whether to block the number. On confirm it switches the button to the unblocked-state
     * look at once, stores a BlockContact, and sends CallLogFragment.refreshAction through
     * LocalBroadcastManager.
     */
    private fun showBlockDialog() {
        val popupView = LayoutInflater.from(this).inflate(R.layout.block_custom_dialog, null)
        val deleteDialog = AlertDialog.Builder(this).create()
        deleteDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        deleteDialog.setView(popupView)

        val blockText: TextView = popupView.findViewById(R.id.block_text)
        blockText.text = resources.getString(R.string.ask_block) + " " + contactName + " ?"
        val cancel: View = popupView.findViewById(R.id.cancel_unblock)

        cancel.setOnClickListener { deleteDialog.dismiss() }
        val unblock =
            popupView.findViewById<View>(R.id.unblock_contact)
        unblock.setOnClickListener {
            canBlock = false
            tvBlock.text = resources.getString(R.string.unblock)
            blockImg?.visibility = View.GONE
            unblockImg?.visibility = View.VISIBLE
            // Spaces are removed before storing, e.g. "12 34 56" becomes "123456". The field
            // itself is reassigned, so later calls, messages and searches on this screen use the
            // stripped form.
            phoneNumber = phoneNumber.replace(" ", "")
            blockRepository.insertContact(
                BlockContact(contactName, photoUri, phoneNumber)
            )
            val intent = Intent(CallLogFragment.refreshAction)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            Toast.makeText(this, "$contactName " + getString(R.string.blocked), Toast.LENGTH_SHORT)
                .show()
            deleteDialog.cancel()
        }
        deleteDialog.show()
    }

    /**
     * Mirror of the block dialog. On confirm the button returns to the block state, the stored
     * entry is deleted asynchronously if the observer found one, and the same refresh broadcast is
     * sent.
     */
    private fun showUnblockDialog() {
        val popupView = LayoutInflater.from(this).inflate(R.layout.unblock_custom_dialog, null)
        val deleteDialog = AlertDialog.Builder(this).create()
        deleteDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        deleteDialog.setView(popupView)
        val unblockText: TextView = popupView.findViewById(R.id.unblock_text)
        unblockText.text = resources.getString(R.string.ask_unblock) + " " + contactName + " ?"
        val cancel: View = popupView.findViewById(R.id.cancel_unblock)
        cancel.setOnClickListener {
            deleteDialog.dismiss()
        }
        val unblock =
            popupView.findViewById<View>(R.id.unblock_contact)
        unblock.setOnClickListener {
            canBlock = true
            tvBlock.text = resources.getString(R.string.block)
            blockImg?.visibility = View.VISIBLE
            unblockImg?.visibility = View.GONE
            if (blockContact != null) blockRepository.deleteContactAsync(blockContact!!)
            val intent = Intent(CallLogFragment.refreshAction)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            deleteDialog.cancel()
        }
        deleteDialog.show()
    }

    /**
     * canBlock false means the number is currently blocked, so the unblock dialog is shown; true
     * shows the block dialog. It is reached from the block button and after request 1005 returns.
     */
    private fun toggleBlock() {
        if (!canBlock) {
            showUnblockDialog()
        } else {
            showBlockDialog()
        }
    }

    /**
     * Finds contacts matching phone through the PhoneLookup filter URI, walks the rows and deletes
     * the first one whose display name equals name exactly, using its lookup key. Returns true
     * after that first deletion. It returns false when the cursor is null or empty, when no name
     * matches, or when an exception is thrown. The cursor is closed in finally, including on the
     * early return. Example: if two contacts share the number but only one carries the call's
     * name, only that one is deleted.
     */
    @SuppressLint("Range")
    fun deleteContact(ctx: Context, phone: String?, name: String?): Boolean {
        Log.d("TAG", "deleteContact: $phone,$name")
        val contactUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phone)
        )
        val cur = ctx.contentResolver.query(contactUri, null, null, null, null)
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equals(name)) {
                        val lookupKey =
                            cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                        val uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey
                        )
                        // Deleting through the lookup URI removes the whole contact, not only this
                        // phone number.
                        ctx.contentResolver.delete(uri, null, null)
                        return true
                    }
                } while (cur.moveToNext())
            }
        } catch (e: Exception) {
            println(e.stackTrace)
        } finally {
            cur?.close()
        }
        return false
    }

    override fun initViews() {

        setSupportActionBar(findViewById(R.id.mToolbar))
        val recordingListFragment = RecordingListFragment()
        backImg = findViewById(R.id.back)
        backImg?.setOnClickListener {
           finish()
        }
        detailLayout = findViewById(R.id.rl_detail)
        callerIdLayout = findViewById(R.id.callerID)
        blockImg = findViewById(R.id.block_img)
        unblockImg = findViewById(R.id.unblock_img)
        Log.d("TAG", "initializeViews: " + recordings?.size)


        val callerID = findViewById<TextView>(R.id.tv_caller_id)
        popupMenuImg = findViewById(R.id.popup_menu)
        popupMenuImg?.setOnClickListener { v -> showPopupMenu(v) }
        recordContainer = findViewById(R.id.record_container)
        imageView = findViewById(R.id.imageView)
        allCheckbox = findViewById(R.id.allCheckbox)
        tvSelectAll = findViewById(R.id.tv_select_all)
        totalCallsText = findViewById(R.id.tv)
        historyTab = findViewById(R.id.history_page)
        historyTab?.background = this.resources.getDrawable(R.drawable.ic_active_tab_bg, null)
        historyTab?.setTextColor(this.resources.getColor(R.color.theme_blue, null))
        historyTab?.setTypeface(null, Typeface.BOLD)
        historyTab?.setOnClickListener(this)
        recordingTab = findViewById(R.id.recording_page)
        recordingTab?.setOnClickListener(this)
        fabDelete = findViewById(R.id.fab_delete_detail)
        // Starting the action mode here shows the selection controls and hides the toolbar through
        // onPrepareActionMode.
        actionMode = startActionMode(ActionModeCallback(this, R.menu.call_history_detail, fabDelete))


        fabDelete?.setOnClickListener { showDeleteDialog() }


        // The intent must carry a non-empty list of RecentCall under this key, because index 0 is
        // read directly below.
        val recentCalls = intent.getSerializableExtra("CONTACT_PHOTO_LIST") as ArrayList<RecentCall>
        // The total is computed before the stored calls are merged in, so it counts only the calls
        // passed in the intent.
        totalCallsText?.text = (resources.getString(R.string.total_calls) + recentCalls.size)

        // Read before the merge and sort below, so these stay the intent's first entry even if a
        // newer stored call moves to the front.
        firstPhoneNumber = recentCalls[0].phoneNumber
        firstName = recentCalls[0].name
        val s = recentCalls[0].id.toString()

        val list = AppPreferences(this).getRecentCalls()
        println("hi my block list is hereee aaa  ${recentCalls.size}")

        // Calls kept in AppPreferences with the same number are appended to the list shown in the
        // history tab.
        if (list != null && list.size > 0) {
            for (call in list) {
                if (call.phoneNumber == recentCalls[0].phoneNumber) recentCalls.add(call)
            }
        }

        println("hi my block list is hereee bbb  ${recentCalls.size}")
        // Sorts by startTs descending, so a call at 200 lands before one at 100. The number and
        // name read next therefore come from the newest call.
        recentCalls.sortWith { o1, o2 -> o2?.startTs!!.compareTo(o1?.startTs!!) }


        photoUri = intent.getStringExtra("CONTACT_PHOTO_URI") ?: ""

        // Loads the passed photo when there is one; otherwise the default picture is shown.
        if (photoUri.isNotEmpty() && photoUri != "") {
            Glide.with(this).load(photoUri).into(imageView)
        } else if (recentCalls[0].phoneNumber.contains("+")) {
            Glide.with(this).load(R.drawable.default_pic).into(imageView)
        } else Glide.with(this).load(R.drawable.default_pic).into(
            imageView
        )
        phoneNumber = recentCalls[0].phoneNumber
        Log.d("TAG", "initializeViews:  $phoneNumber")
        contactName = recentCalls[0].name
        Log.d("TAG", "initializeViews:  name  $phoneNumber $contactName")
        // The loader is shown here because lookupCallerId only hides it.
        callerIdLayout?.setOnClickListener {
            showLoader()
            lookupCallerId(phoneNumber)

        }
        tvBlock = findViewById(R.id.tvBlock)
        findViewById<TextView>(R.id.tv_name).text = contactName

        if (contactName.isNotEmpty()) {

            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
        }

        // An unsaved number uses the number as its name, so the separate number line is hidden to
        // avoid showing it twice.
        if (recentCalls[0].name == recentCalls[0].phoneNumber) {
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
        }
        else {
            findViewById<TextView>(R.id.tv_number).text = phoneNumber
        }


        recyclerView = findViewById(R.id.mRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = CallHistoryAdapter2(this, recentCalls, this, this)
        recyclerView?.adapter = adapter
        // Each change in the selected count is written into the action mode title through the
        // companion's setTitleOf.
        adapter?.setSelectionListener(object : CallHistoryAdapter2.SelectionListener {
            override fun onCountChanged(selected: Int) {
                Log.d("12", "selectItems12: $selected")

                setTitleOf(this@CallDetailsActivity, selected)

            }

        })

        findViewById<LinearLayout>(R.id.ll1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll4).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll5).setOnClickListener(this)

        // call block filter to check whether number is blocked or not


        blockRepository = BlockRepository(this)
        // Observes blocked entries matching the number. Each emission resets canBlock, the label
        // and the two icons, so changes made by the dialogs show up here too. The first match is
        // kept as blockContact for unblocking.
        val live = blockRepository.getLiveBlockedByNumber(phoneNumber)!!
        live.observe(this) { blocked ->
            if (blocked!!.isNotEmpty()) {
                blockContact = blocked[0]
                canBlock = false
                tvBlock.text = resources.getString(R.string.unblock)
                blockImg?.visibility = View.GONE
                unblockImg?.visibility = View.VISIBLE
            } else {
                canBlock = true
                tvBlock.text = resources.getString(R.string.block)
                blockImg?.visibility = View.VISIBLE
                unblockImg?.visibility = View.GONE
            }
        }


        // Checking the box selects all rows in the adapter and unchecking clears the selection;
        // showDeleteDialog later reads the same checked state.
        allCheckbox.setOnClickListener {
            if (allCheckbox.isChecked) {
                adapter!!.selectAll()
            } else adapter!!.clearSelection()

        }
        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerView())

        engine.app.analytics.AnalyticsKt.logEvent(this, "FIREBASE_CALL_DETAILS_PAGE")

    }

    override fun setContentLayout() {
        setContentView(R.layout.activity_call_details)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Results for request 1005 trigger the block toggle only when isDefaultDialer() returns
        // true at that point.
        if (requestCode == 1005) {
            if (isDefaultDialer()) toggleBlock()
        }
    }

    /**
     * Routes taps from the action row and the two tabs. Calling, messaging and blocking all use
     * the phoneNumber field.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll2 -> CallActionsKt.callRecipient(this, phoneNumber)
            R.id.ll3 -> AppUtils.sendSms(this, phoneNumber, "")
            R.id.ll4 -> {
                Log.d("TAG", "whatsNumber: $phoneNumber")
                AppUtils.openWhatsApp(this, phoneNumber)
            }
            R.id.ll5 -> toggleBlock()
            // History tab: shows the detail header and the call list, hides the recordings
            // container and swaps the active tab styling.
            R.id.history_page -> {
                detailLayout?.visibility = View.VISIBLE
                historyTab?.setTextColor(this.resources.getColor(R.color.theme_blue))
                recordingTab?.setTextColor(this.resources.getColor(R.color.hint_color))
                historyTab?.setTypeface(null, Typeface.BOLD)
                recordingTab?.setTypeface(null, Typeface.NORMAL)
                recyclerView?.visibility = View.VISIBLE
                recordContainer?.visibility = View.GONE
                historyTab?.background = this.resources.getDrawable(R.drawable.ic_active_tab_bg)
                recordingTab?.background = this.resources.getDrawable(R.drawable.ic_inactive_tab_bg)
            }
            R.id.recording_page -> {
                detailLayout?.visibility = View.GONE
                recordContainer?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                recordingTab?.setTypeface(null, Typeface.BOLD)
                historyTab?.setTypeface(null, Typeface.NORMAL)
                recordingTab?.setTextColor(this.resources.getColor(R.color.theme_blue))
                historyTab?.background = this.resources.getDrawable(R.drawable.ic_inactive_tab_bg)
                recordingTab?.background = this.resources.getDrawable(R.drawable.ic_active_tab_bg)
                historyTab?.setTextColor(this.resources.getColor(R.color.hint_color))

                // Each tap builds a new RecordDetailListFragment with the number under the
                // "number" key and replaces whatever the container held.
                val bundle = Bundle()
                bundle.putString("number", phoneNumber)
                val recordingListFragment = RecordDetailListFragment()
                recordingListFragment.arguments = bundle
                val fragmentTransaction: FragmentTransaction = this.supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.record_container, recordingListFragment)
                fragmentTransaction.commit()
            }
        }
    }

    override fun onStop() {


        super.onStop()
    }

    companion object {
        @JvmStatic
        fun adapterOf(activity: CallDetailsActivity): CallHistoryAdapter2? {
            return activity.adapter
        }

        @JvmStatic
        fun contactNameOf(activity: CallDetailsActivity): String {
            return activity.contactName
        }

        @JvmStatic
        fun phoneNumberOf(activity: CallDetailsActivity): String {
            return activity.phoneNumber
        }

        @JvmStatic
        fun selectAllTextOf(activity: CallDetailsActivity): TextView? {
            return activity.tvSelectAll
        }

        @JvmStatic
        fun setTitleOf(activity: CallDetailsActivity, selected: Int) {
            activity.setPageTitle(selected)
        }
    }
}
