/*
 * Builds one scrolling vertical column of the library's views in code, with the library theme set
 * before super.onCreate. The views the tests drive are kept in public fields. Every listener and
 * dialog callback appends a short string to events, which gives tests a single ordered record of
 * what happened. showRichDialog shows a two-button dialog with request code 7, and its button
 * clicks reach this activity as "positive 7" or "negative 7".
 */
package com.avast.android.ui.example;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.avast.android.ui.R;
import com.avast.android.ui.dialogs.RichDialog;
import com.avast.android.ui.dialogs.interfaces.ICustomViewDialogListener;
import com.avast.android.ui.dialogs.interfaces.INegativeButtonDialogListener;
import com.avast.android.ui.dialogs.interfaces.IPositiveButtonDialogListener;
import com.avast.android.ui.view.Banner;
import com.avast.android.ui.view.ButtonWithBadge;
import com.avast.android.ui.view.ProgressBanner;
import com.avast.android.ui.view.State;
import com.avast.android.ui.view.ThreeStateSwitchView;
import com.avast.android.ui.view.card.Card;
import com.avast.android.ui.view.card.StatusCard;
import com.avast.android.ui.view.card.StatusCardType;
import com.avast.android.ui.view.codeinput.InputCodeView;
import com.avast.android.ui.view.list.ActionRow;
import com.avast.android.ui.view.list.CheckBoxRow;
import com.avast.android.ui.view.list.HeaderRow;
import com.avast.android.ui.view.list.ListCard;
import com.avast.android.ui.view.list.SwitchRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI library's example: one screen of its views (rows, cards, banners, badge button, code input,
 * three-state switch) in the library theme, and a rich dialog whose clicked button is recorded.
 */
public class UiLibraryExampleActivity extends AppCompatActivity
        implements IPositiveButtonDialogListener, INegativeButtonDialogListener, ICustomViewDialogListener {

    /**
     * Given to the dialog and handed back in each button callback, so event strings read "positive
     * 7" or "negative 7".
     */
    public static final int REQUEST_RICH_DIALOG = 7;

    /** What the user did, in order: row clicks, switch changes, dialog buttons. */
    public final List<String> events = new ArrayList<>();

    /**
     * These fields are assigned in onCreate and stay null before it; tests click and read them
     * directly.
     */
    public ActionRow actionRow;
    public SwitchRow switchRow;
    public CheckBoxRow checkBoxRow;
    public InputCodeView inputCode;
    public ThreeStateSwitchView threeStateSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window and to every
        // view created below.
        setTheme(R.style.UI_Theme);
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        HeaderRow header = new HeaderRow(this);
        header.setTitle("Vault settings");
        content.addView(header);

        actionRow = new ActionRow(this);
        actionRow.setTitle("Change master password");
        actionRow.setSubtitle("Last changed 30 days ago");
        actionRow.setOnClickListener(v -> events.add("row clicked"));
        content.addView(actionRow);

        switchRow = new SwitchRow(this);
        switchRow.setTitle("Autofill");
        // The listener receives the new state, so two clicks log "autofill true" and then
        // "autofill false".
        switchRow.setOnCheckedChangeListener((row, checked) -> events.add("autofill " + checked));
        content.addView(switchRow);

        checkBoxRow = new CheckBoxRow(this);
        checkBoxRow.setTitle("Sync over Wi-Fi only");
        checkBoxRow.setOnCheckedChangeListener((row, checked) -> events.add("wifi only " + checked));
        content.addView(checkBoxRow);

        ListCard listCard = new ListCard(this);
        listCard.setTitle("Breached logins");
        listCard.setSubtitle("2 logins appeared in a data breach");
        content.addView(listCard);

        Card card = new Card(this);
        card.setTitle("Weak passwords");
        card.setFirstSubtitle("3 passwords are easy to guess");
        card.setPrimaryButtonText("Review");
        content.addView(card);

        StatusCard statusCard = new StatusCard(this);
        statusCard.setStatusCardType(StatusCardType.SUCCESS);
        statusCard.setMessage("Your vault is backed up");
        content.addView(statusCard);

        Banner banner = new Banner(this);
        banner.setText("A new version is available");
        content.addView(banner);

        ProgressBanner progressBanner = new ProgressBanner(this);
        progressBanner.setText("Importing passwords");
        progressBanner.setProgressBarMax(10);
        progressBanner.setProgressBarValue(4);
        content.addView(progressBanner);

        ButtonWithBadge badgeButton = new ButtonWithBadge(this);
        badgeButton.setText("Alerts");
        badgeButton.setBadgeText("2");
        content.addView(badgeButton);

        inputCode = new InputCodeView(this);
        inputCode.setLabelText("Pairing code");
        // Logs the code as the view reports it; typing "12a3" logs "code 123".
        inputCode.setOnCodeChangedListener(code -> events.add("code " + code));
        content.addView(inputCode);

        threeStateSwitch = new ThreeStateSwitchView(this);
        // The listener sits on the whole switch view; clicks on its inner bar reach it only while
        // the state is settled.
        threeStateSwitch.setOnClickListener(v -> events.add("switch clicked"));
        // Wrap-content width keeps the switch at its natural size instead of the full-width
        // default that a vertical LinearLayout gives its children.
        content.addView(threeStateSwitch, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The ScrollView lets the column grow taller than the screen; the screenshot test reaches
        // the column through the content frame, then the ScrollView, then child 0.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }

    /** Shows the rich dialog: title, message, two buttons; the clicks come back to this activity. */
    public void showRichDialog() {
        // Uses the support fragment manager to hold the dialog fragment; the tests idle the main
        // looper after this call before looking the dialog up by tag.
        RichDialog.createBuilder(this, getSupportFragmentManager())
                .setTitle("Delete item?")
                .setMessage("The login will be removed from all your devices.")
                .setPositiveButtonText("Delete")
                .setNegativeButtonText("Cancel")
                .setRequestCode(REQUEST_RICH_DIALOG)
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Appends "positive " followed by the request code the dialog passes back.
        events.add("positive " + requestCode);
    }

    /** The content of custom-view dialogs (simple custom dialog, bottom sheet). */
    @Override
    public View onCreateCustomView(int requestCode) {
        // Created with the activity as context so that it takes the UI theme; the request code in
        // the text shows which dialog asked.
        TextView text = new TextView(this);
        text.setText("Custom content " + requestCode);
        return text;
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Appends "negative " followed by the request code.
        events.add("negative " + requestCode);
    }
}
