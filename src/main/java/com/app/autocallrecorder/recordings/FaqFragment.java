/*
 * FAQ screen with seven expandable issue panels and a contact button. Tapping an issue button logs
 * an analytics event and shows its panel. At most one panel is open, because the previous one is
 * hidden first, and tapping the open issue's button again only closes it. The contact button opens
 * an OtherAppsFragment dialog instead. The open panel and the selected button are kept in two
 * fields that onClick reads and updates on every tap.
 */
package com.app.autocallrecorder.recordings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;

import engine.app.analytics.AnalyticsKt;

public class FaqFragment extends BaseFragment implements View.OnClickListener {

    private Button contactButton;
    /**
     * selectedButton is the issue button whose panel is open, or null when none is.
     */
    private ImageButton
            issue1Button, issue2Button, issue3Button, issue4Button,
            issue5Button, issue6Button, issue7Button,
            selectedButton;
    /**
     * visiblePanel is the panel shown last. It stays set after a collapse, so the next tap hides
     * an already hidden panel, which changes nothing.
     */
    private LinearLayout
            issue1Panel, issue2Panel, issue3Panel, issue4Panel,
            issue5Panel, issue6Panel, issue7Panel,
            visiblePanel;

    public static FaqFragment newInstance(int num) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", num);
        fragment.setArguments(args);
        return fragment;
    }

    private void showContactDialog() {
        // The dialog is shown through the child fragment manager and tagged with its class name.
        OtherAppsFragment.newInstance().show(getChildFragmentManager(), OtherAppsFragment.class.getName());

    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        contactButton = root.findViewById(ViewIds.contact_button);
        issue1Button = root.findViewById(ViewIds.issue1_button);
        issue2Button = root.findViewById(ViewIds.issue2_button);
        issue3Button = root.findViewById(ViewIds.issue3_button);
        issue4Button = root.findViewById(ViewIds.issue4_button);
        issue5Button = root.findViewById(ViewIds.issue5_button);
        issue6Button = root.findViewById(ViewIds.issue6_button);
        issue7Button = root.findViewById(ViewIds.issue7_button);
        issue1Panel = root.findViewById(ViewIds.issue1_panel);
        issue2Panel = root.findViewById(ViewIds.issue2_panel);
        issue3Panel = root.findViewById(ViewIds.issue3_panel);
        issue4Panel = root.findViewById(ViewIds.issue4_panel);
        issue5Panel = root.findViewById(ViewIds.issue5_panel);
        issue6Panel = root.findViewById(ViewIds.issue6_panel);
        issue7Panel = root.findViewById(ViewIds.issue7_panel);
        // All click wiring happens here in bindViews, because setupViews only calls the base
        // no-op.
        contactButton.setOnClickListener(this);
        issue1Button.setOnClickListener(this);
        issue2Button.setOnClickListener(this);
        issue3Button.setOnClickListener(this);
        issue4Button.setOnClickListener(this);
        issue5Button.setOnClickListener(this);
        issue6Button.setOnClickListener(this);
        issue7Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Contact is handled first and returns early, so any open panel and selection stay as they
        // are.
        if (id == contactButton.getId()) {
            showContactDialog();
            return;
        }
        // The previous panel is hidden before anything else, which keeps at most one visible.
        if (visiblePanel != null) {
            visiblePanel.setVisibility(View.GONE);
        }
        if (selectedButton != null) {
            selectedButton.setSelected(false);
            // tapping the open issue again only collapses it
            if (id == selectedButton.getId()) {
                // Clearing the selection means the next tap on this button opens its panel again.
                selectedButton = null;
                return;
            }
        }

        // For example, tapping issue 3 while issue 1 is open hides panel 1, deselects button 1,
        // shows panel 3 and selects button 3.
        if (id == issue1Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE1", "Faq_Issue_1");
            issue1Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue1Panel;
        } else if (id == issue2Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE2", "Faq_Issue_2");
            issue2Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue2Panel;
        } else if (id == issue3Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE3", "Faq_Issue_3");
            issue3Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue3Panel;
        } else if (id == issue4Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE4", "Faq_Issue_4");
            issue4Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue4Panel;
        } else if (id == issue5Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE5", "Faq_Issue_5");
            issue5Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue5Panel;
        } else if (id == issue6Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE6", "Faq_Issue_6");
            issue6Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue6Panel;
        } else if (id == issue7Button.getId()) {
            AnalyticsKt.logEventWithValue(getContext(), "FAQISSUE7", "Faq_Issue_7");
            issue7Panel.setVisibility(View.VISIBLE);
            visiblePanel = issue7Panel;
        }
        // The cast holds because contact has already returned and every other registered view is
        // an ImageButton.
        selectedButton = (ImageButton) v;
        selectedButton.setSelected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }
}
