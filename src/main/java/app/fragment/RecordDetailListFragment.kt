/*
 * Shows the call recordings of one phone number, read from the fragment's "number" argument, as a
 * list where each one can be played or deleted, singly or in a group. onViewCreated runs init,
 * which binds the views and asks RecordManager for every recording. A one-shot callback then keeps
 * only the CallRecords of view type 0 whose number, parsed from the file name, matches, and builds
 * the RecordListAdapter. A long press opens a contextual ActionMode for multi-select; confirming
 * the delete dialog runs DeleteFilesTask on a thread pool, whose main-thread finish reloads the
 * list through reloadRecordings. Playback shares one MediaPlayer and a main-thread Handler that
 * moves the SeekBar once a second; onDestroyView cancels those ticks and releases the player.
 */
package app.fragment

import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.app.autocallrecorder.LayoutIds
import com.app.autocallrecorder.MenuIds
import com.app.autocallrecorder.StringIds
import com.app.autocallrecorder.ViewIds
import com.app.autocallrecorder.activities.AddNoteActivity
import com.app.autocallrecorder.model.CallRecord
import com.app.autocallrecorder.utils.AppUtils
import com.app.autocallrecorder.utils.Prefs
import com.app.dashboardnew.activity.DashBoardActivityNew

import app.recorder.RecordManager
import app.recording.callback.ItemsCallback
import app.recording.callback.RecordingBase
import app.recording.callback.StateListener
import app.recordings.list.RecordListAdapter

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * It is passed as the listener to RecordListAdapter in init. onStateChanged maps isPlay false to
 * opening the player panel for that row and isPlay true to the single-delete prompt.
 */
class RecordDetailListFragment : Fragment(), StateListener {

    /**
     * Initialized by fragment startup
     */
    private var listView: ListView? = null
    /**
     * Size of the full, unfiltered list from RecordManager, so it can be larger than records.size;
     * it only decides whether filtering runs at all.
     */
    private var recordCount = 0
    /**
     * Filtered rows for this number. onPlayItemClick and confirmDeleteItem index it with adapter
     * positions, so it must stay in the adapter's order.
     */
    val records = ArrayList<RecordingBase>()
    private var recordAdapter: RecordListAdapter? = null
    /**
     * Non-null only while the contextual selection bar is open. clearSelectionState sets it back
     * to null, and row clicks check it to choose between toggling selection and arming the row's
     * delete icon.
     */
    var actionMode: ActionMode? = null
        private set
    /**
     * Set by the first long press and cleared only by clearSelectionState; while it is true,
     * further long presses do nothing.
     */
    private var isSelectionMode = false
    private var totalRecordingsText: TextView? = null
    private var numberText: TextView? = null
    private var actionModeCallback: ActionModeCallback? = null
    private var deleteButton: ImageView? = null
    /**
     * Changed one step at a time by toggleRowSelection and reset to 0 by clearSelectionState;
     * confirmDeleteAll reads it to decide whether anything is selected.
     */
    private var selectedForDeleteCount = 0
    private var checkBox: CheckBox? = null
    private var selectAllText: TextView? = null
    private var playerLayout: RelativeLayout? = null
    private var progress: SeekBar? = null
    /**
     * Built with toString on a nullable value, so a missing argument becomes the four-letter text
     * "null". Records are kept only when their parsed number equals this string.
     */
    private var phoneNumberValue: String? = null
    private var durationText: TextView? = null
    private var currentText: TextView? = null
    /**
     * Replaced on each startProgressUpdates call and removed from the handler on pause and in
     * onDestroyView, so at most one tick loop runs.
     */
    private var updateProgress: Runnable? = null
    /**
     * Created in init and released and nulled in onDestroyView, which is why each use goes through
     * a null check.
     */
    private var player: MediaPlayer? = null
    private var play: ImageView? = null
    private var pause: ImageView? = null
    /**
     * Bound to the main looper, so the progress runnable updates the SeekBar on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Path of the file last started from the player panel's play button.
     */
    private var currentPath: String? = null
    private var stop: ImageView? = null

    //--------------------------------------------------- << Override Inherited methods >>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.recordDetailList, container, false)
    }

    /**
     * Runs once per created view, from onViewCreated. Every view is looked up before
     * RecordManager.load starts, so the load callback finds listView and totalRecordingsText
     * already set.
     */
    protected fun init(rootView: View) {
        player = MediaPlayer()
        val rlvMediaController = rootView.findViewById<RelativeLayout>(
            ViewIds.mediaController
        )
        play = rootView.findViewById(ViewIds.playButton)
        pause = rootView.findViewById(ViewIds.pauseButton)
        playerLayout = rootView.findViewById(ViewIds.playerLayout)
        stop = rootView.findViewById(ViewIds.stopButton)
        stop?.setOnClickListener(View.OnClickListener { v: View? -> stop(v) })
        progress = rootView.findViewById(ViewIds.seekBar)
        totalRecordingsText = rootView.findViewById(ViewIds.totalRecordings)
        numberText = rootView.findViewById(ViewIds.numberText)
        // The label and the filter value both come from the same argument, so the number shown is
        // exactly the number matched.
        numberText?.setText(arguments?.get("number").toString())
        phoneNumberValue = arguments?.get("number").toString()
        listView = rootView.findViewById(ViewIds.recordList)
        listView?.setFocusable(false)
        checkBox = rootView.findViewById(ViewIds.selectAllCheckBox)
        selectAllText = rootView.findViewById(ViewIds.selectAllText)
        currentText = rootView.findViewById(ViewIds.currentTime)
        durationText = rootView.findViewById(ViewIds.durationTime)
        // The select-all box marks every row in the adapter, or none, and updates the action bar
        // title.
        checkBox?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { v: CompoundButton?, isChecked: Boolean ->
            onCheckBoxCheckChanged(
                v!!, isChecked
            )
        })
        deleteButton = rootView.findViewById(ViewIds.deleteSelected)
        deleteButton?.setOnClickListener(View.OnClickListener { v: View? -> onTrashSelect(v) })
        // Starts a load and registers a callback that removes itself after its first delivery, so
        // each load leads to exactly one list update.
        RecordManager.getInstance().load(context)
        RecordManager.getInstance().addCallback(object : ItemsCallback {
            override fun onItemsLoaded(items: List<RecordingBase>) {
                onCombineRecordingLoaded(items)
            }

            // Each CallRecord's normalizedNumber is overwritten with the number parsed from its
            // file name before the match. For example, a type-0 record whose file name yields the
            // same number as the argument is kept, while a record of any other view type is
            // dropped.
            fun onCombineRecordingLoaded(recs: List<RecordingBase>) {
                recordCount = recs.size
                records.clear()
                if (recordCount > 0) {
                    for (rec in recs) {
                        if (rec is CallRecord) {
                            rec.normalizedNumber =
                                AppUtils.getNumberFromFileName(rec.file!!.name)
                            if (rec.viewType == 0 && rec.normalizedNumber == phoneNumberValue) {
                                records.add(rec)
                            }
                        }
                    }
                    Log.d("RecordDetail", "list size " + records.size)
                    // A new adapter is built on every load that returns items. It receives the
                    // records list itself and this fragment as its state listener.
                    setAdapter(
                        RecordListAdapter(
                            this@RecordDetailListFragment.requireContext(),
                            records, phoneNumberValue, this@RecordDetailListFragment
                        )
                    )
                    listView?.choiceMode = ListView.CHOICE_MODE_SINGLE
                    listView?.setAdapter(recordAdapter)
                } else {
                    // When nothing was loaded, no adapter is built, so the list keeps whatever
                    // adapter it already had.
                    records.clear()
                }
                updateTotalCount()
                // Removing the callback here makes it one-shot; a later load needs a new callback,
                // as loadRecordings adds.
                RecordManager.getInstance().removeCallback(this)
            }
        })

        // setup listeners
        listView?.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View?, position: Int, id: Long ->
                onRecordItemClick(
                    parent,
                    view!!,
                    position,
                    id
                )
            }
        // The long-click listener is what enters selection mode.
        listView?.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent: AdapterView<*>, view: View?, position: Int, id: Long ->
                onRecordItemLongClick(
                    parent,
                    view!!,
                    position,
                    id
                )
            }
    }

    /**
     * As init does, this keeps only this number's type-0 call records, then refreshes the adapter.
     */
    private fun loadRecordings() {
        // Unlike init, this does not write normalizedNumber and reuses the current adapter through
        // setItems, so if no adapter was ever built the refresh changes nothing on screen.
        RecordManager.getInstance().load(context)
        RecordManager.getInstance().addCallback(object : ItemsCallback {
            override fun onItemsLoaded(items: List<RecordingBase>) {
                onCombineRecordingLoaded(items)
            }

            fun onCombineRecordingLoaded(recs: List<RecordingBase>) {
                recordCount = recs.size

                if (recordCount > 0) {
                    for (i in 0 until recs.size) {
                        println("RecordDeatilListFragment.onCombineRecordingLoaded " + recs[i].viewType)
                        if (recs[i] is CallRecord) {
                            println("RecordedFragmentnew.onCombineRecordingLoaded 111  " + (recs[i] as CallRecord).number)
                            val rec = recs[i] as CallRecord

                            println("RecordedFragmentnew.onCombineRecordingLoaded 222 " + rec.number + "  " + rec.time)
                        }
                    }
                    records.clear()
                    // The && chain checks the type first and the view type second, so file is read
                    // only for type-0 CallRecords. A type-0 CallRecord with no file would throw on
                    // the !!.
                    recs.filterTo(records) { it is CallRecord && it.viewType == 0 && AppUtils.getNumberFromFileName(it.file!!.name) == phoneNumberValue }
                    updateAdapterList(records)

                } else {
                    records.clear()
                }
                updateTotalCount()
                RecordManager.getInstance().removeCallback(this)
            }
        })
    }

    /**
     * The label counts filtered rows, not recordCount; for example, 12 recordings loaded with 3
     * for this number shows "Total Recordings : 3".
     */
    private fun updateTotalCount() {
        totalRecordingsText?.setText("Total Recordings : " + records.size)
        for (i in 0 until records.size) {
            println("RecordedFragmentnew.onCombineRecordingLoaded post" + records[i].viewType)
            if (records[i] is CallRecord) {
                println("RecordedFragmentnew.onCombineRecordingLoaded 111 post " + (records[i] as CallRecord).number)
                val rec = records[i] as CallRecord

                println("RecordedFragmentnew.onCombineRecordingLoaded 222 post " + rec.number + "  " + rec.time)
            }
        }
    }

    //--------------------------------------------------- << Click handling methods >>
    private fun stop(v: View?) {
        // stop followed by reset returns the MediaPlayer to its idle state, which lets the next
        // setDataSource succeed; the player panel is then hidden.
        player?.stop()
        player?.reset()
        playerLayout?.visibility = View.GONE
    }

    /**
     * The title comes from the adapter's own checked count when checking, and is 0 when clearing.
     */
    private fun onCheckBoxCheckChanged(v: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            recordAdapter?.selectAll(true)
            updateActionModeTitle(recordAdapter?.getCheckedCount()!!)
        } else {
            recordAdapter?.selectAll(false)
            updateActionModeTitle(0)
        }
    }

    /**
     * Only opens the confirm dialog; the deletion itself happens in confirmDeleteAll.
     */
    private fun onTrashSelect(v: View?) {
        showDeleteAllDialog()
    }

    /**
     * Behaves two ways. While the action mode is open and selection mode is on, a tap toggles the
     * row's checkbox. Otherwise it binds that row's delete icon to this position, so the icon
     * starts a delete only after its row has been tapped.
     */
    private fun onRecordItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        Log.d("TAG", "onViewCreated: $position")
        val item = parent.getItemAtPosition(position) as RecordingBase
        if (item is CallRecord) {
            Log.d("TAG", "Hello selectRow 123: $isSelectionMode")
            if (actionMode != null) {
                if (isSelectionMode) {
                    Log.d("TAG", "Hello selectRow 12: $position")
                    toggleRowSelection(v, position)
                }
            } else {
                Log.d("TAG", "onViewCreated1: $actionMode")
                val deleteItemButton: ImageView? = v.findViewById(ViewIds.deleteItem)
                deleteItemButton?.setOnClickListener { button: View ->
                    onDeleteItemClicked(
                        position,
                        button
                    )
                }
            }
        }
    }

    /**
     * Opens the single-item confirm dialog for this position.
     */
    private fun onDeleteItemClicked(position: Int, v: View) {
        Log.d("TAG", "showItemDeletePrompt: $position")
        showDeleteItemDialog(position)
    }

    /**
     * The first long press on a CallRecord turns on selection mode, opens the action mode and
     * selects the pressed row. Returning true consumes the long press, so it is not also handled
     * as a normal click.
     */
    private fun onRecordItemLongClick(
        parent: AdapterView<*>,
        v: View,
        position: Int,
        id: Long
    ): Boolean {
        val itemAtPosition = parent.getItemAtPosition(position) as RecordingBase
        if (itemAtPosition is CallRecord) {
            if (!isSelectionMode) {
                isSelectionMode = true
                Log.d("TAG", "onViewCreated2: $isSelectionMode")
                enableSelectionMode()
                toggleRowSelection(v, position)
                recordAdapter?.notifyDataSetChanged()
            }
        }
        return true
    }

    /**
     * Stops the progress ticks and rebinds play to play(file), which resumes from where playback
     * stopped.
     */
    private fun pause(file: File) {
        try {
            player?.pause()
            play?.visibility = View.VISIBLE
            pause?.visibility = View.GONE
            updateProgress?.let { handler.removeCallbacks(it) }
            play?.setOnClickListener(View.OnClickListener { v: View -> play(file) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The position is read before startPlayback because its reset would lose it; for example,
     * pausing at 42,000 ms restarts the file and then seeks back to 42,000 ms.
     */
    private fun play(file: File) {
        val at = player?.currentPosition ?: 0
        startPlayback(file)
        player?.seekTo(at)
    }

    /**
     * Runs reset, setDataSource, a synchronous prepare and start on the calling thread. Any
     * exception is only printed, and the buttons and labels stay as they were.
     */
    private fun startPlayback(file: File) {
        try {
            if (player != null) {
                player!!.reset()
                player!!.setDataSource(file.toString())
                player!!.prepare()
                player!!.start()
                play?.visibility = View.GONE
                pause?.visibility = View.VISIBLE
                updateProgress?.let { handler.postDelayed(it, 0) }
                pause?.setOnClickListener(View.OnClickListener { v: View? ->
                    pause(
                        file
                    )
                })
                // Prints whole minutes and the seconds left over; for example, 125,000 ms is 2
                // minutes, and 125 − 120 = 5 seconds, giving "02:05". %02d sets a minimum width,
                // so 100 minutes or more print three digits.
                durationText?.setText(
                    String.format(
                        Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(player!!.duration.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(player!!.duration.toLong()) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        player!!.duration.toLong()
                                    )
                                )
                    )
                )
                currentText?.setText(
                    String.format(
                        Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(player!!.currentPosition.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(player!!.currentPosition.toLong()) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        player!!.currentPosition.toLong()
                                    )
                                )
                    )
                )
                // Sets the SeekBar maximum and starts the once-a-second position updates.
                startProgressUpdates()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Visits every subdirectory depth first. It returns at once for a null directory, or when
     * listFiles gives null or an empty array.
     */
    private fun scanDirectory(dir: File?) {
        if (dir == null) return
        val files = dir.listFiles()
        if (files == null || files.size <= 0) return
        for (f in files) {
            if (f.isDirectory) {
                scanDirectory(f)
            }
        }
    }

    /**
     * The row's checkbox, reached through the ViewHolder tag, decides the new state. That state is
     * written into the adapter's selected array at this position and moves the counter; for
     * example, tapping an unchecked row with 2 selected makes the count 3. A row view without that
     * tag makes the cast throw.
     */
    private fun toggleRowSelection(view: View, position: Int) {
        Log.d("hi selected raw", "Hello selectRow 12 $view $position")
        val mViewHolder: RecordListAdapter.ViewHolder = view.getTag() as RecordListAdapter.ViewHolder
        val checkBox = mViewHolder.checkBox
        val selected = !checkBox.isChecked
        if (recordAdapter != null && recordAdapter!!.selected != null) {
            recordAdapter!!.selected!![position] = selected
        }
        Log.d("TAG", "selectRow: ${recordAdapter?.selected?.get(position)}")
        checkBox.isChecked = selected
        if (selected) {
            selectedForDeleteCount++
        } else {
            selectedForDeleteCount--
        }
        updateActionModeTitle(selectedForDeleteCount)
    }

    /**
     * Hands the list to the current adapter; nothing happens if no adapter exists yet.
     */
    private fun updateAdapterList(list: ArrayList<RecordingBase>) {
        recordAdapter?.setItems(list)
    }

    /**
     * The title is the selected-string resource, then ": ", then the count; without an open action
     * mode nothing changes.
     */
    private fun updateActionModeTitle(checkedCount: Int) {
        actionMode?.title = resources.getString(StringIds.selected) + ": " + checkedCount
    }

    /**
     * Only shows the panel and binds play to this row; playback starts when play is tapped.
     */
    private fun showPlayer(position: Int) {
        playerLayout?.visibility = View.VISIBLE
        play?.setOnClickListener(View.OnClickListener { view: View ->
            onPlayItemClick(
                position,
                view
            )
        })
    }

    /**
     * Indexes records with the row position, and ignores anything that is not a CallRecord.
     */
    private fun onPlayItemClick(position: Int, v: View) {
        val item = records[position]
        if (item is CallRecord) {
            currentPath = item.file.toString()
            startPlayback(item.file)
        }
    }

    override fun onStateChanged(position: Int, isPlay: Boolean) {
        if (!isPlay) {
            showPlayer(position)
        } else {
            Log.d("TAG", "showItemDeletePrompt: $position")
            showDeleteItemDialog(position)
        }
    }

    /**
     * Inflates the shared delete layout into a dialog whose window background is transparent, so
     * only the layout's own background shows. The window is read after create(), which the !!
     * relies on.
     */
    private fun showDeleteAllDialog() {
        val v = LayoutInflater.from(activity).inflate(LayoutIds.deleteAlertDialog, null)
        val dialog = AlertDialog.Builder(requireActivity()).create()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(v)
        v.findViewById<View>(ViewIds.cancelButton).setOnClickListener { button: View ->
            onCancelDeleteAllDialog(
                dialog,
                button
            )
        }
        v.findViewById<View>(ViewIds.confirmButton)
            .setOnClickListener(View.OnClickListener { button: View? ->
                confirmDeleteAll(
                    dialog,
                    button
                )
            })
        dialog.show()
        Log.d("ActionModeCallback", "Test onActionItemClicked..." + selectedForDeleteCount)
    }

    /**
     * With at least one row counted, deletion goes to DeleteFilesTask with openNote false;
     * otherwise a toast is shown. cancel then closes the dialog on both paths.
     */
    private fun confirmDeleteAll(dialog: AlertDialog, v: View?) {
        if (selectedForDeleteCount > 0) {
            deleteSelectedFiles(false)
        } else {
            Toast.makeText(activity, StringIds.nothingSelected, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
        dialog.cancel()
    }

    private fun onCancelDeleteAllDialog(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * Uses the same layout as the delete-all dialog; the confirm button keeps the position
     * captured when the dialog was opened.
     */
    private fun showDeleteItemDialog(position: Int) {
        val v = LayoutInflater.from(requireActivity()).inflate(LayoutIds.deleteAlertDialog, null)
        val dialog = AlertDialog.Builder(requireActivity()).create()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(v)
        v.findViewById<View>(ViewIds.confirmButton).setOnClickListener { button: View ->
            confirmDeleteItem(
                position,
                dialog,
                button
            )
        }
        v.findViewById<View>(ViewIds.cancelButton).setOnClickListener { button: View ->
            onCancelDeleteItemDialog(
                dialog,
                button
            )
        }
        dialog.show()
    }

    /**
     * A negative position does nothing and leaves the dialog open. The row is cast to CallRecord,
     * so any other type would throw.
     */
    private fun confirmDeleteItem(position: Int, dialog: AlertDialog, v: View?) {
        if (position >= 0) {
            Log.d("TAG", "showItemDeletePrompt1: " + records[position].toString())
            deleteRecord(records[position] as CallRecord)
            Toast.makeText(activity, "Deleted", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
    }

    private fun onCancelDeleteItemDialog(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * Removes the previous runnable before making a new one, so only one loop ticks. The first
     * tick comes after 1000 ms. If a tick throws, for example because the player was nulled, the
     * re-post is skipped and the loop ends.
     */
    private fun startProgressUpdates() {
        try {
            if (progress != null) progress!!.max = player!!.duration
            updateProgress?.let { handler.removeCallbacks(it) }
            updateProgress = object : Runnable {
                override fun run() {
                    try {
                        if (progress != null) progress!!.progress = player!!.currentPosition
                        handler.postDelayed(this, 1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            handler.postDelayed(updateProgress as Runnable, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAdapter(): RecordListAdapter? = recordAdapter

    fun setAdapter(recordListAdapter: RecordListAdapter?) {
        recordAdapter = recordListAdapter
    }

    /**
     * init runs here, so every findViewById inside it sees the inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    /**
     * Ticks are removed before the player is released, so no tick can read a released player;
     * nulling it lets later calls skip through the null checks.
     */
    override fun onDestroyView() {
        updateProgress?.let { handler.removeCallbacks(it) }
        player?.release()
        player = null
        super.onDestroyView()
    }

    /**
     * Shows the delete button and the select-all controls while the contextual bar is up, and on
     * close hides them, clears the selection and shows the host's action bar again.
     */
    private class ActionModeCallback(
        private val fragment: RecordDetailListFragment,
        private val menuResId: Int,
        private val anchorView: ImageView?
    ) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            mode?.menuInflater?.inflate(menuResId, menu)
            return true
        }

        /**
         * Returns false to report that the menu was not changed; the call only toggles visibility.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (anchorView != null) anchorView.visibility = View.VISIBLE
            fragment.checkBox?.visibility = View.VISIBLE
            fragment.selectAllText?.visibility = View.VISIBLE
            return false
        }

        /**
         * Menu items are not handled here; deletion goes through the delete button and its dialog.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        /**
         * clearSelectionState also nulls actionMode, so a new long press starts a fresh mode. The
         * action bar hidden in enableSelectionMode is shown again only for DashBoardActivityNew.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            if (fragment.actionMode != null) {
                fragment.actionMode!!.finish()
            }
            if (anchorView != null) anchorView.visibility = View.GONE
            fragment.checkBox?.isChecked = false
            fragment.clearSelectionState()
            fragment.checkBox?.visibility = View.GONE
            fragment.selectAllText?.visibility = View.GONE
            if (fragment.activity is DashBoardActivityNew) {
                (fragment.activity as DashBoardActivityNew).supportActionBar!!.show()
            }
        }
    }

    /**
     * Walks the adapter's items by index against the adapter's selected flags. For each selected
     * type-0 CallRecord it either deletes the file and its media store entry, or, when
     * openNoteAfter is set, only records the path. onPostExecute then closes the selection, opens
     * the note screen if asked, and reloads the list.
     */
    class DeleteFilesTask(recordedFragment: RecordDetailListFragment, private val openNoteAfter: Boolean) :
        AsyncTask<String?, Void?, String?>() {
        /**
         * The fragment is held weakly, and every use dereferences it with !!, so the task needs
         * the fragment still reachable while it runs and when it finishes.
         */
        private val fragmentRef: WeakReference<RecordDetailListFragment> = WeakReference(recordedFragment)
        /**
         * Overwritten on each selected match, so with several rows selected the last one in list
         * order is the one passed to the note screen.
         */
        private var savedPath: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg strings: String?): String? {
            val fragment: RecordDetailListFragment = fragmentRef.get()!!
            val recs: MutableList<RecordingBase> = fragment.recordAdapter!!.items!!
            for (i in recs.indices) {
                Log.d("TAG", "deleteFiles0: " + fragment.recordAdapter?.selected?.size + "," + i)
                if (fragment.recordAdapter != null && fragment.recordAdapter!!.selected != null && fragment.recordAdapter!!.selected!![i]) {
                    val rec = recs[i]
                    if (rec is CallRecord) {
                        Log.d("TAG", "deleteFiles1: " + rec.viewType)
                        if (rec.viewType == 0) {
                            if (openNoteAfter) {
                                Log.d("TAG", "deleteFiles2: " + openNoteAfter + "," + rec.viewType)
                                savedPath = rec.file!!.path
                            } else {
                                Log.d("TAG", "deleteFiles3: " + openNoteAfter + "," + rec.viewType)
                                // This runs on the pool thread, so only the file and its media
                                // store entry go here; onPostExecute reloads once on the main thread.
                                rec.file!!.delete()
                                AppUtils.deleteFromMediaStore(fragment.context, rec.file!!)
                            }
                        }
                    }
                } else {
                    Log.d("TAG", "deleteFiles4: ")
                }
            }
            return null
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // finish() on the action mode leads to onDestroyActionMode, which clears the selection
            // state and flags.
            if (fragmentRef.get()!!.actionMode != null) {
                fragmentRef.get()!!.actionMode?.finish()
                if (fragmentRef.get()!!.activity is DashBoardActivityNew) {
                    val activity: AppCompatActivity =
                        fragmentRef.get()!!.activity as DashBoardActivityNew
                    activity.supportActionBar!!.show()
                }
            }
            // AddNoteActivity receives the saved path under "PARAM_FILE_PATH" and false under
            // "PARAM_FROM_NOTI".
            if (openNoteAfter) {
                val notepad = Intent(
                    fragmentRef.get()!!.context,
                    AddNoteActivity::class.java
                )
                notepad.putExtra("PARAM_FILE_PATH", savedPath)
                notepad.putExtra("PARAM_FROM_NOTI", false)
                fragmentRef.get()!!.requireContext().startActivity(notepad)
            }
            // Scrolls the list to the top, starts a reload, then pushes the current records to the
            // adapter and redraws it.
            fragmentRef.get()!!.listView?.setSelection(0)
            fragmentRef.get()!!.reloadRecordings()
            fragmentRef.get()!!
                .updateAdapterList(fragmentRef.get()!!.records)
            fragmentRef.get()!!.recordAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Walks every subdirectory under the external storage root on a pool thread, then loads the
     * records on the main thread.
     */
    private class ScanFilesTask(fragment: RecordDetailListFragment) :
        AsyncTask<String?, Void?, String?>() {
        private val fragmentRef: WeakReference<RecordDetailListFragment> = WeakReference(fragment)

        override fun onPreExecute() {
            super.onPreExecute()
            val fragment: RecordDetailListFragment? = fragmentRef.get()
        }

        override fun doInBackground(vararg strings: String?): String? {
            val fragment: RecordDetailListFragment? = fragmentRef.get()
            // Only the top level of external storage is listed here; each directory found is
            // passed to scanDirectory.
            val dir = File(Environment.getExternalStorageDirectory().absolutePath)
            val files = dir.listFiles()
            if (fragment != null && files != null) {
                for (f in files) {
                    if (f.isDirectory) {
                        fragment.scanDirectory(f)
                    }
                }
            }
            return null
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // The safe call skips the reload when the fragment is already gone.
            fragmentRef.get()?.loadRecordings()
        }

        init {
            Log.d("TAG", "scanFilesjfdhdjkf 222: ")
        }
    }

    /**
     * The first call ever stores IS_FILE_MOVED and starts a storage scan, which loads the records
     * when it ends. Every later call loads them at once, because the flag is kept in Prefs.
     */
    protected fun reloadRecordings() {
        // The flag is written before the scan starts, so even a scan that fails is not repeated.
        if (Prefs.getBoolean(context, "IS_FILE_MOVED", false)) {
            Log.d("TAG", "scanFilesjfdhdjkf : ")
            loadRecordings()
        } else {
            Prefs.putBoolean(context, "IS_FILE_MOVED", true)
            ScanFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")
        }
    }

    /**
     * Sending the work to a thread pool keeps file deletion off the main thread; openNote chooses
     * between deleting and opening a note.
     */
    private fun deleteSelectedFiles(openNote: Boolean) {
        Log.d("TAG", "deleteFiles: ")
        DeleteFilesTask(this, openNote).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")
    }

    /**
     * After this runs, actionMode is null and the counter is 0, so the next row tap arms the
     * delete icon rather than toggling selection.
     */
    protected fun clearSelectionState() {
        selectedForDeleteCount = 0
        recordAdapter?.setSelectionMode(false)
        recordAdapter?.selectAll(false)
        isSelectionMode = false
        actionMode = null
    }

    /**
     * Hides DashBoardActivityNew's action bar so the contextual bar takes its place, then starts
     * the action mode with the menu and the delete button as the view it shows. The title shows
     * the count before the pressed row is toggled, usually 0.
     */
    private fun enableSelectionMode() {
        Log.d("TAG", "enableSelection: ")
        recordAdapter?.setSelectionMode(true)
        val activity = requireActivity()
        Log.d("RecordedFragmentnew", "Test enableSelection.." + activity)
        if (activity is DashBoardActivityNew) {
            activity.supportActionBar!!.hide()
        }
        actionModeCallback = ActionModeCallback(this, MenuIds.actionModeMenu, deleteButton)
        actionMode = getActivity()?.startActionMode(actionModeCallback)
        updateActionModeTitle(selectedForDeleteCount)
    }

    /**
     * With a null file nothing is deleted and no reload happens; otherwise the file and its media
     * store entry are removed and the list reloads through reloadRecordings.
     */
    protected fun deleteRecord(callRecordInfo: CallRecord) {
        Log.d("TAG", "deleteFiles5: " + callRecordInfo.normalizedNumber)
        if (callRecordInfo.file != null) {
            Log.d("TAG", "deleteFiles6: " + callRecordInfo.normalizedNumber)
            callRecordInfo.file!!.delete()
            AppUtils.deleteFromMediaStore(context, callRecordInfo.file!!)
            reloadRecordings()
        }
        Log.d("TAG", "deleteFiles7: " + callRecordInfo.normalizedNumber)
    }
}
