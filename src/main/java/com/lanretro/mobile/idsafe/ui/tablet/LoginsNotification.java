/*
 * Shows a dimmed, dialog-like picker of autofill candidates passed in the launching intent, either
 * login items or identities, and returns the chosen one to the caller. onCreate reads the extras
 * and picks a mode. It cancels when neither list has entries, then binds the list to an adapter
 * over an array copy. A row click stores the chosen item in the activity's own launch intent and
 * returns it with RESULT_OK. Back, a touch that reaches the activity, or finding the vault closed
 * on resume each end the picker with RESULT_CANCELED. onPause and onResume start and stop the
 * auto-logout timer.
 */
package com.lanretro.mobile.idsafe.ui.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.TimeBasedEventManager;
import com.lanretro.mobile.idsafe.waxjs.FillAssistant;
import com.lanretro.mobile.idsafe.waxjs.IdscIdentity;
import com.lanretro.mobile.idsafe.waxjs.IdscLoginItem;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.List;

public class LoginsNotification extends Activity {
    public static final int RESULT_VAULT_PASSWD_ERROR = RESULT_FIRST_USER + 1;

    private TextView tapToFillInfo;
    /**
     * True shows login items and false shows identities. It is decided in onCreate, where
     * identities win when both lists are supplied.
     */
    private boolean loginItemsMode;

    /**
     * Builds the adapter from an array copy of the list. A click puts the identity into the launch
     * intent under "USER_SELECTED_IDENTITY_ITEM" and returns that same intent as the result.
     */
    private void setupIdentityList(List<IdscIdentity> matchedIdentity, String webpageTitle) {
        final ListView listView = findViewById(R.id.list);
        listView.setAdapter(new IdentityAdapter(matchedIdentity.toArray(new IdscIdentity[0])));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads the item back from the adapter by position, so the shown row
                // and the returned item always match.
                IdscIdentity identity = (IdscIdentity) ((IdentityAdapter) parent.getAdapter()).getItem(position);

                getIntent().putExtra("USER_SELECTED_IDENTITY_ITEM", identity);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    /**
     * Mirrors setupIdentityList for login items, returning the choice under
     * "USER_SELECTED_LOGIN_ITEM".
     */
    private void setupLoginList(List<IdscLoginItem> matchedLoginItems, String webpageTitle) {
        final ListView listView = findViewById(R.id.list);
        listView.setAdapter(new LoginItemAdapter(matchedLoginItems.toArray(new IdscLoginItem[0])));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IdscLoginItem item = (IdscLoginItem) ((LoginItemAdapter) parent.getAdapter()).getItem(position);

                getIntent().putExtra("USER_SELECTED_LOGIN_ITEM", item);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    /**
     * Back closes the picker with no result data.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // FLAG_DIM_BEHIND is what makes dimAmount take effect, darkening whatever is behind this
        // window by half.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        Object loginItemsObj = getIntent().getExtras().get("MATCHED_AUTOFILL_LOGIN_ITEMS");
        String webpageTitle = getIntent().getExtras().getString("WEBPAGE_TITLE");

        Object idscIdentityMatchedObj = getIntent().getExtras().get(FillAssistant.MATCHED_AUTOFILL_IDENTITIES_ITEMS);

        List<IdscIdentity> matchedIdentity = null;
        List<IdscLoginItem> matchedLoginItems = null;

        // The element type is not checked. Every element is cast as IdscLoginItem when the adapter
        // copies the list.
        if (loginItemsObj != null && loginItemsObj instanceof List<?>) {
            matchedLoginItems = (List<IdscLoginItem>) loginItemsObj;
            loginItemsMode = true;
        }

        // Checked after the logins, so identities take over. For example, if both lists are
        // supplied, loginItemsMode ends false and only identities are listed.
        if (idscIdentityMatchedObj != null && idscIdentityMatchedObj instanceof List<?>) {
            matchedIdentity = (List<IdscIdentity>) idscIdentityMatchedObj;
            loginItemsMode = false;
        }

        // Cancels before any layout is set when both lists are absent or empty. For example, an
        // empty login list with no identities extra ends here.
        if ((matchedLoginItems == null || matchedLoginItems.size() == 0) && (matchedIdentity == null || matchedIdentity.size() == 0)) {
            SentryLogcatAdapter.e("LoginsNotification","get null domain");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A missing or empty page title also ends the activity with RESULT_CANCELED.
        if (webpageTitle == null || webpageTitle.equals("")) {
            SentryLogcatAdapter.e("LoginsNotification","Empty webpage title");
            setResult(RESULT_CANCELED);
            finish();
        }

        setContentView(R.layout.logins_notification);
        View listContainer = findViewById(R.id.logins_list);
        tapToFillInfo = findViewById(R.id.tap_to_fill_info);

        // The list container slides in from the bottom over 500 ms.
        Animation animation = AnimationUtils.makeInChildBottomAnimation(this.getApplicationContext());
        animation.setDuration(500);
        listContainer.startAnimation(animation);

        // The tap-to-fill hint appears only in identity mode.
        if (loginItemsMode) {
            tapToFillInfo.setVisibility(View.GONE);
            setupLoginList(matchedLoginItems, webpageTitle);
        } else {
            tapToFillInfo.setVisibility(View.VISIBLE);
            setupIdentityList(matchedIdentity, webpageTitle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the picker is not in front, the background start time is recorded and the
        // auto-logout timer runs. onResume clears the time to -1 and stops the timer.
        ConfigurationManager.getInstance().setAppBackgroundStartTime(SystemClock.elapsedRealtime());
        TimeBasedEventManager.INSTANCE.startAutoLogoutTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the vault was closed while the picker was away, it cancels instead of offering items.
        if (!VaultManager.Companion.getInstance().isVaultOpen()) {
            setResult(RESULT_CANCELED);
            finish();
        }
        ConfigurationManager.getInstance().setAppBackgroundStartTime(-1L);
        TimeBasedEventManager.INSTANCE.stopAutoLogoutTimer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no view consumed, such as taps outside the list. The down
        // position goes back as float extras "x" and "y" with RESULT_CANCELED, and every event is
        // reported as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("x", event.getX());
            intent.putExtra("y", event.getY());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        return true;
    }

    /**
     * Serves a fixed array of identities, and each item's id is its position.
     */
    private class IdentityAdapter extends BaseAdapter {
        private final IdscIdentity[] identities;

        IdentityAdapter(IdscIdentity[] identities) {
            this.identities = identities;
        }

        @Override
        public int getCount() {
            return identities.length;
        }

        @Override
        public Object getItem(int position) {
            return identities[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // Rows are recycled. A new row is inflated only when none is offered, and its two
            // TextViews are cached in a ViewHolder tag. Because it is inflated with no parent, the
            // row root's layout params are not applied.
            if (view == null) {
                view = LayoutInflater.from(LoginsNotification.this).inflate(R.layout.logins_notification_item, null);
                holder = new ViewHolder();
                holder.account = view.findViewById(R.id.account);
                holder.accountName = view.findViewById(R.id.account_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            IdscIdentity item = identities[position];
            // The identity name goes in the title line, and a summary of personal fields goes in
            // the account line.
            holder.accountName.setText(item.getIdentityName());
            // Joins first name, " last name" and ", email", skipping empty parts. For example,
            // first F, last L and email E give "F L, E". Last name L alone gives " L" with a
            // leading space, and email E alone gives "E".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(item.getFirstName())) {
                sb.append(item.getFirstName());
            }
            if (!TextUtils.isEmpty(item.getLastName())) {
                sb.append(" ").append(item.getLastName());
            }
            if (!TextUtils.isEmpty(item.getEmailAddress())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(item.getEmailAddress());
            }

            holder.account.setText(sb.toString());
            return view;
        }
    }

    /**
     * Serves a fixed array of login items, using the same row layout and holder as
     * IdentityAdapter.
     */
    private class LoginItemAdapter extends BaseAdapter {

        private final IdscLoginItem[] loginItems;

        LoginItemAdapter(IdscLoginItem[] loginItems) {
            super();
            this.loginItems = loginItems;
        }

        @Override
        public int getCount() {
            return loginItems.length;
        }

        @Override
        public Object getItem(int position) {
            return loginItems[position];
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(LoginsNotification.this).inflate(R.layout.logins_notification_item, null);
                holder = new ViewHolder();
                holder.account = view.findViewById(R.id.account);
                holder.accountName = view.findViewById(R.id.account_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            IdscLoginItem item = loginItems[position];
            // Unlike identities, the account line shows the user name and the title line shows the
            // item name.
            holder.account.setText(item.getUserName());
            holder.accountName.setText(item.getItemName());

            return view;
        }

    }

    /**
     * Caches a row's two TextViews so getView avoids repeated findViewById. Both adapters share it
     * because they use the same row layout.
     */
    private static class ViewHolder {
        TextView account;
        TextView accountName;
    }
}
