/*
 * Screen for choosing device contacts and adding them to the block list. initViews starts an
 * asynchronous load through ContactsLoader. showContacts, run on the UI thread, stores the result
 * and builds an adapter that tracks checked states, and the search box in the options menu filters
 * the stored list into that adapter. The done button blocks each checked contact through
 * BlockRepository, sends the call log refresh action as a local broadcast and closes the screen.
 * The other button opens BlockNumberActivity and shows an interstitial ad.
 */
package com.quasavel.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ContactListAdapter
import app.listener.ItemListener
import app.model2.BlockContact
import app.repository.BlockRepository
import com.quasavel.fragments.CallLogFragment
import com.quasavel.utils.AppUtils
import com.obvorio.apps.R
import engine.app.analytics.AnalyticsKt
import commons.helpers.ContactsLoader
import commons.models.ContactInfo
import java.util.Locale

class BlockContactActivity : BaseActivity() {

    /**
     * Full list from the last load. filterContacts always searches this list rather than the
     * adapter's current subset, so a query can both narrow and widen the results.
     */
    private var contacts: ArrayList<ContactInfo> = arrayListOf()
    private lateinit var recyclerView: RecyclerView
    private lateinit var noContactFound: TextView
    /**
     * Null until contacts arrive, and it stays null if the load found none. Until then blocking
     * does nothing and filtering only shows the no-contacts toast.
     */
    private var contactAdapter: ContactListAdapter? = null

    private fun filterContacts(query: String) {
        val filteredContacts = ArrayList<ContactInfo>()
        // Matching is a case-insensitive substring test on the name, so an empty query matches every
        // contact.
        for (contact in contacts) {
            if (contact.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) {
                filteredContacts.add(contact)
            }
        }
        // With no match, the adapter keeps its previous list and only a toast appears. Example:
        // with contacts Anna and Ben, the query "an" shows just Anna, while "zz" leaves whatever
        // was already shown.
        if (filteredContacts.isEmpty()) {
            Toast.makeText(this, R.string.no_contacts_found, Toast.LENGTH_SHORT).show()
        } else {
            contactAdapter?.updateContacts(filteredContacts)
        }
    }

    private fun blockSelected() {
        // Positions index the adapter's current list, which can be a filtered subset. The first
        // phone number is stored with spaces removed, while the toast shows it unchanged.
        contactAdapter?.let { adapter ->
            if (adapter.getCheckedStates().contains(true)) {
                for (position in 0 until adapter.getItemCount()) {
                    if (adapter.getCheckedStates()[position]) {
                        val numberToBlock =
                            adapter.getContacts()[position].phoneNumbers.first().replace(
                                " ",
                                ""
                            )

                        val blockRepository =
                            BlockRepository(this)

                        blockRepository.insertContact(
                            BlockContact(
                                adapter.getContacts()[position].name, adapter.getContacts()[position].photoUri, numberToBlock
                            )
                        )

                        Toast.makeText(
                            this, (
                                adapter.getContacts()[position].phoneNumbers
                            ).first() + " Blocked", Toast.LENGTH_SHORT
                        ).show()

                        // The refresh action goes out through LocalBroadcastManager, so only
                        // receivers registered in this app's process get it.
                        val intent =
                            Intent(CallLogFragment.refreshAction)
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(intent)
                        finish()
                    }
                }
            } else showToast(getString(R.string.no_item_selected))
        }
    }

    private fun showContacts(contacts: ArrayList<ContactInfo>) {
        findViewById<View>(R.id.shimmerCall).setVisibility(View.GONE)
        if (contacts.isNotEmpty()) {
            noContactFound.setVisibility(View.GONE)
            recyclerView.setVisibility(View.VISIBLE)
            // The label is the count followed by " Contact", so 3 contacts show "3 Contact".
            findViewById<TextView>(R.id.totalCallTV).setText(contacts.size.toString() + " Contact")
            this.contacts = contacts
            // Both item callbacks are empty, because selection is read from the adapter's checked
            // states when done is pressed.
            contactAdapter = ContactListAdapter(this,contacts, object : ItemListener {
                override fun onItemClick(itemView: View?, position: Int) {}
                override fun onItemLongClick(itemView: View?, position: Int): Boolean {
                    return false
                }
            })
            recyclerView.setAdapter(contactAdapter)
        } else {
            noContactFound.setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.GONE)
        }
    }

    private fun loadContacts() {
        // The loader's callback is not assumed to run on the main thread, so the result is posted
        // with runOnUiThread before any views are touched.
        ContactsLoader(this).loadContacts(false) { contacts ->
            runOnUiThread {
                this@BlockContactActivity.showContacts(contacts)
            }
        }
    }

    override fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.mToolbar))
        getSupportActionBar()?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        noContactFound = findViewById<TextView>(R.id.no_contact_found)
        recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        loadContacts()
        findViewById<LinearLayout>(R.id.removeAdsLay).setOnClickListener {
            startActivity(Intent(this, BlockNumberActivity::class.java))
            showInterstitialAd()
        }
        findViewById<TextView>(R.id.done).apply {
            setTypeface(null, Typeface.BOLD)
            setOnClickListener {
                blockSelected()
            }
        }
        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerAd())
        AnalyticsKt.logEvent(this, "FIREBASE_SELECT_CONTACT_BLOCK")

    }
 override  fun setContentLayout(){
     setContentView(com.obvorio.apps.R.layout.activity_block_contact)

 }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.block_menu, menu)
        // The block_search item must carry a SearchView action view, or this cast throws.
        val searchView: SearchView = menu?.findItem(R.id.block_search)?.actionView as SearchView
        searchView.queryHint = "Search here.."
        // The close button and text field are found through the SearchView's internal ids, taken
        // from the com.appnext R class.
        val cancelIcon: ImageView = searchView.findViewById(com.appnext.R.id.search_close_btn)
        cancelIcon.setImageResource(R.drawable.ic_search_close)
        val searchEditText: EditText =
            searchView.findViewById(com.appnext.R.id.search_src_text)
        searchEditText.setTextColor(resources.getColor(R.color.theme_text))
        searchEditText.setHintTextColor(resources.getColor(R.color.hint_color))
        searchView.background =
            androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.search_bg, null)
        searchEditText.hint = "Search here"
        searchEditText.textSize = 14f
        searchEditText.isCursorVisible = true
        // setTextCursorDrawable exists only from Q on. Older versions set TextView's private
        // mCursorDrawableRes field by reflection, and any failure is only logged, which leaves the
        // default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            searchEditText.setTextCursorDrawable(R.drawable.ic_cursor_bg)
        } else {
            try {
                val field: java.lang.reflect.Field =
                    TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                field.set(searchEditText, R.drawable.ic_cursor_bg)

            } catch (e: Throwable) {
                Log.d("TAG", "onCreateOptionsMenu: ${e.message}")
            }
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Filtering runs on every text change. Submit does nothing extra because the
                // results are already current.
                newText?.let { query ->
                    filterContacts(query)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
