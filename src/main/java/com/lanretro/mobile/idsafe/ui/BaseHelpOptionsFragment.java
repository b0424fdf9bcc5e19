/*
 * Builds the help menu screen: each row of the help_options layout is bound, shown or hidden, and
 * sent to one click handler. Once the activity is created, setUp binds the rows, hides some of
 * them for partner users and on phones, and registers this fragment as the click listener. Most
 * clicks become numbered events on the SliderPanelEventListener captured in onAttach. Report-issue
 * and rate-this-app also run a WelcomeUtil command and increase a ping counter, while the
 * debug-email and feedback rows start activities directly.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.LogEmail;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.partner.PartnerUtil;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

/**
 * A fragment with help options. It includes:
 * 1. Help
 * 2. Troubleshoot
 * 3. Report an issue.
 * 4. Rate this app.
 * 5. About/Feedback
 * 6. Privacy, EULA
 */
public class BaseHelpOptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Row views bound by initViews; each one is a click target handled in onClick.
     */
    private View helpIconContainer;
    private View helpAndSupportContainer;
    private View reportIssueContainer;
    private View rateThisAppContainer;
    private View helpAboutContainer;
    private View troubleshootContainer;
    private View privacyContainer;
    private View eulaContainer;
    private View leaveFeedbackContainer;
    private View sendDebug;
    private View reportIssueDivider;

    /**
     * Set in onAttach; the host activity must implement this interface, or attaching fails.
     */
    private SliderbarManager.SliderPanelEventListener eventListener;

    private Activity activity;

    private WelcomeUtil welcomeUtil;

    private void initViews() {
        helpIconContainer = getView().findViewById(R.id.help_icon_container);
        helpAndSupportContainer = getView().findViewById(R.id.help_and_support_container);
        sendDebug = getView().findViewById(R.id.send_debug);
        View degug = getView().findViewById(R.id.send_debug_divider);
        reportIssueContainer = getView().findViewById(R.id.help_report_an_issue_container);
        rateThisAppContainer = getView().findViewById(R.id.help_rate_this_app_container);
        helpAboutContainer = getView().findViewById(R.id.help_about_container);
        troubleshootContainer = getView().findViewById(R.id.help_troubleshoot_container);
        privacyContainer = getView().findViewById(R.id.help_privacy_container);
        eulaContainer = getView().findViewById(R.id.help_eula_container);
        leaveFeedbackContainer = getView().findViewById(R.id.leave_feedback_container);
        welcomeUtil = WelcomeUtil.getInstance();
        reportIssueDivider = getView().findViewById(R.id.report_issue_divider);
        // Partner users lose the report-issue row, its divider, the debug-email row and that row's
        // divider. These rows are only hidden, so registerClickListeners still attaches listeners
        // to them.
        if(PartnerUtil.INSTANCE.isPartnerUser()){
            reportIssueContainer.setVisibility(View.GONE);
            reportIssueDivider.setVisibility(View.GONE);
            sendDebug.setVisibility(View.GONE);
            degug.setVisibility(View.GONE);
        }
    }

    private void setUp() {
        initViews();
        registerClickListeners();

        // Phones hide the about and feedback rows. This happens after listeners are registered, so
        // hiding them does not change registration.
        if (ConfigurationManager.getInstance().isDeviceTypePhone()) {
            helpAboutContainer.setVisibility(View.GONE);
            leaveFeedbackContainer.setVisibility(View.GONE);
        }
    }

    private void sendDebugEmail() {
        LogEmail debugEmail = ConfigurationManager.getInstance().getLogEmail();
        String oid = "OID: " + IdscPreference.getUserId();
        // The user id is appended to the configured body as "OID: " followed by the id, and the
        // chooser lets the user pick the mail app.
        String body = debugEmail.getBody() + oid;
        Intent sendEmailIntent = Utils.getSendEmailIntent(activity, debugEmail.getRecipients(), debugEmail.getSubject(), body, null);
        startActivity(Intent.createChooser(sendEmailIntent, "Email:"));
    }

    private void registerClickListeners() {
        helpIconContainer.setOnClickListener(this);
        reportIssueContainer.setOnClickListener(this);
        rateThisAppContainer.setOnClickListener(this);
        helpAboutContainer.setOnClickListener(this);
        troubleshootContainer.setOnClickListener(this);
        privacyContainer.setOnClickListener(this);
        eulaContainer.setOnClickListener(this);
        helpAndSupportContainer.setOnClickListener(this);
        leaveFeedbackContainer.setOnClickListener(this);
        sendDebug.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUp runs here because initViews reads every row through getView(), which is only set
        // after onCreateView has returned.
        setUp();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Both casts must succeed: the host has to be an Activity that implements the
            // listener. Otherwise a ClassCastException with the host's name is thrown.
            eventListener = (SliderbarManager.SliderPanelEventListener) activity;
            this.activity = (Activity) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_icon_container:
                eventListener.onEvent(30, null);
                break;
            case R.id.help_report_an_issue_container:
                // Report issue sends event 98 to the host, runs the WelcomeUtil REPORT_ISSUE
                // command and counts the action for ping.
                eventListener.onEvent(98, null);
                welcomeUtil.doAction(Command.REPORT_ISSUE.toString());
                PingImplement.getInstance().sumUpNumberOfReportIssue(activity);
                break;
            case R.id.help_rate_this_app_container:
                welcomeUtil.doAction(Command.RATE_THIS_APP.toString());
                PingImplement.getInstance().sumUpNumberOfRateThisApp(activity);
                break;
            case R.id.help_about_container:
                eventListener.onEvent(64, null);
                break;
            case R.id.help_troubleshoot_container:
                eventListener.onEvent(65, null);
                break;
            case R.id.help_privacy_container:
                eventListener.onEvent(107, null);
                break;
            case R.id.help_eula_container:
                eventListener.onEvent(104, null);
                break;
            case R.id.send_debug:
                sendDebugEmail();
                break;
            case R.id.leave_feedback_container:
                // The feedback URL is the string resource with the query parameters appended by
                // concat. It is opened with ACTION_VIEW and the click is recorded for ping.
                String url = getString(R.string.medallia_feedback_url)
                        .concat(com.lanretro.mobile.idsafe.util.Utils.getMedalliaQueryParams());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                PingImplement.getInstance().medalliaFeedbackClicked(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_options, container, false);
        return view;
    }
}
