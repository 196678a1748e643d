/*
 * Shows the recordings held by the shared RecordManager, as a list with a count summary or as an
 * empty state. setupViews registers this fragment as a RecordsListener and starts a load only when
 * the manager holds no records yet. The onRecordsLoaded callback creates or refills one adapter
 * kept across view recreation and switches between list and empty state. A tap on the summary asks
 * the host HomeMenuListener for the recorder, and the dial button opens the phone dialer.
 */
package com.app.autocallrecorder.recordings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.DimenIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.adapters.RecordingRecyclerAdapter;
import com.app.autocallrecorder.listeners.HomeMenuListener;
import com.app.autocallrecorder.listeners.RecordsListener;
import com.app.autocallrecorder.model.CallRecord;
import app.recorder.RecordManager;

import java.util.List;

/**
 * Shows the list of call recordings.
 */
public class CallListFragment extends BaseFragment implements RecordsListener, View.OnClickListener {

    private TextView summaryText;
    private Button dialButton;

    private View listContainer;
    private View emptyState;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private RecordingRecyclerAdapter adapter;

    private HomeMenuListener host;

    /**
     * The argument is ignored and no arguments bundle is set.
     */
    public static CallListFragment newInstance(int num) {
        return new CallListFragment();
    }

    /**
     * Builds "label : N word" with only the count part underlined. For example, 3 gives the label,
     * " : ", then "3 " plus the plural string, while 1 picks the singular string.
     */
    private void showCount(int num) {
        if (summaryText != null) {
            summaryText.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String text = getString(StringIds.recordings_summary_label) + " : ";
            ssb.append(new SpannableString(text));
            text = num + " " + getString(num == 1
                    ? StringIds.recording_singular
                    : StringIds.recording_plural);
            SpannableString countText = new SpannableString(text);
            countText.setSpan(new UnderlineSpan(), 0, countText.length(), 0);
            ssb.append(countText);
            summaryText.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void onRecordsLoaded(List<CallRecord> records, boolean init) {
        // The adapter lives in a field, not in the view, so later loads reuse it through
        // setRecords.
        if (adapter == null) {
            adapter = new RecordingRecyclerAdapter(records);
        } else {
            adapter.setRecords(records);
        }
        // A view created again (back stack) has a new list that needs the kept adapter.
        if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        // A null list counts as empty, the same as zero records.
        int recordCount = records == null ? 0 : records.size();
        if (recordCount == 0) {
            listContainer.setVisibility(View.GONE);
            summaryText.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        } else {
            emptyState.setVisibility(View.GONE);
            // Each non-empty load starts the list again at its first item.
            recyclerView.scrollToPosition(0);
            listContainer.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.VISIBLE);
            showCount(recordCount);
        }
        // Hidden in both branches; setupViews shows it until the first load arrives.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void bindViews(View root) {
        recyclerView = root.findViewById(ViewIds.recycler_view);
        summaryText = root.findViewById(ViewIds.summary_text);
        listContainer = root.findViewById(ViewIds.list_container);
        emptyState = root.findViewById(ViewIds.empty_state);
        progressBar = root.findViewById(ViewIds.progress_bar);
        dialButton = root.findViewById(ViewIds.dial_button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.summary_text) {
            host.onRecorderRequested();
        } else if (v.getId() == ViewIds.dial_button) {
            try {
                // The host refresh runs before the dialer opens; a failure in either is only
                // printed.
                refreshHost();
                startActivity(new Intent(android.content.Intent.ACTION_DIAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement HomeMenuListener, or this cast throws.
        host = (HomeMenuListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_call_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in setupViews so the manager stops reporting to this fragment
        // once it is destroyed.
        RecordManager.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because setupViews uses every view it binds.
        bindViews(view);
        setupViews();
    }

    @Override
    protected void setupViews() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager((getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelOffset(DimenIds.item_spacing)));
        RecordManager manager = RecordManager.getInstance();
        manager.addListener(this);
        // A load is started only when the manager is empty; otherwise no load is started here.
        if (manager.getRecordCount() == 0)
            manager.load(getContext());
        summaryText.setOnClickListener(this);
        dialButton.setOnClickListener(this);
    }

    /**
     * Puts the same spacing above and below every item, so neighbours end up two spacings apart;
     * for example, 8 px gives a 16 px gap.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = outRect.bottom = spacing;
        }
    }
}
