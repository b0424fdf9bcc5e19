/*
 * Fragment for browser settings that shows a header and an auto-save-logins toggle backed by a
 * per-account configuration value. onCreateView inflates the layout, and onActivityCreated then
 * binds the views and click handling. onAttach requires the host activity to implement the slider
 * panel listener. Clicking the toggle or its row flips the stored setting for the current account
 * and sends an enable or disable ping. Unless the device is a tablet other than a 7-inch one, it
 * then sends event 30 to the host; the cancel buttons send the same event.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;

public class BaseBrowserSettings extends Fragment implements View.OnClickListener {
    private ImageButton cancelButton;
    private TextView titleView;
    private View rootView;
    private SliderbarManager.SliderPanelEventListener sliderPanelListener;
    private Activity activity;
    private View autoSaveLoginsContainer;
    private View updatePasswordContainer;
    private ImageButton autoCaptureLoginToggle;
    private ImageButton updatePasswordToggle;
    private ImageView cancelRequestButton;

    /**
     * Instantiates a new Base browser settings.
     */
    public BaseBrowserSettings() {
    }

    /**
     * Needs rootView from onCreateView, so it is called only after that. The toggle's selected
     * state is seeded from the stored setting for the current account id.
     */
    private void getLayoutView() {
        cancelButton = (ImageButton) rootView.findViewById(R.id.header_cancel_ib);
        titleView = (TextView) rootView.findViewById(R.id.header_title_textView);
        autoSaveLoginsContainer = rootView.findViewById(R.id.auto_save_logins_container);
        updatePasswordContainer = rootView.findViewById(R.id.auto_update_password_container);
        autoCaptureLoginToggle = (ImageButton) rootView.findViewById(R.id.auto_capture_login_toggle);
        updatePasswordToggle = (ImageButton) rootView.findViewById(R.id.update_password_toggle);
        cancelRequestButton = (ImageView) rootView.findViewById(R.id.cancel_request_button);

        titleView.setText(getResources().getString(R.string.browsing_title));
        cancelButton.setOnClickListener(this);
        autoCaptureLoginToggle.setOnClickListener(this);
        autoSaveLoginsContainer.setOnClickListener(this);
        updatePasswordContainer.setOnClickListener(this);
        updatePasswordToggle.setOnClickListener(this);
        // The only view that is null-checked here; the others are used as if present.
        if (cancelRequestButton != null) {
            cancelRequestButton.setOnClickListener(this);
        }

        // The toggle and its row both lead to the same case in onClick.
        autoCaptureLoginToggle.setClickable(true);
        autoSaveLoginsContainer.setClickable(true);

        autoCaptureLoginToggle.setSelected(ConfigurationManager
                .getInstance().isAutoCaptureLogin(IdscPreference.getNaGuid()));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLayoutView();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // Fails fast with ClassCastException if the host does not implement the listener,
            // which onClick relies on.
            sliderPanelListener = (SliderbarManager.SliderPanelEventListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
        // Kept for the tablet check and the pings in onClick.
        activity = (Activity) context;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.header_cancel_ib:
            case R.id.cancel_request_button:
                // Event 30 is sent to the host unless the device check reports a tablet other than
                // a 7-inch one.
                if (!Utils.isDeviceTypeTabletExcept7Inch(activity)) {
                    sliderPanelListener.onEvent(30, null);
                }
                break;
            case R.id.auto_save_logins_container:
            case R.id.auto_capture_login_toggle:
                // The view's selected state drives the flip. For example, a selected toggle
                // becomes unselected, the stored setting becomes false and the disable ping is
                // sent.
                if (autoCaptureLoginToggle.isSelected()) {
                    autoCaptureLoginToggle.setSelected(false);
                    ConfigurationManager.getInstance().setAutoCaptureLogin(IdscPreference.getNaGuid(), false);
                    PingImplement.getInstance().autoSaveLoginsDisable(activity);
                } else {
                    autoCaptureLoginToggle.setSelected(true);
                    ConfigurationManager.getInstance().setAutoCaptureLogin(IdscPreference.getNaGuid(), true);
                    PingImplement.getInstance().autoSaveLoginsEnable(activity);
                }
                if (!Utils.isDeviceTypeTabletExcept7Inch(activity)) {
                    sliderPanelListener.onEvent(30, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.browser_settings, container, false);
        return rootView;
    }

}
