/*
 * Puts a real activity on screen with a user name field, a password field and a sign-in button.
 * From it, autofill tests build the AssistStructure the system would pass on, credited to any
 * package and optionally carrying a web domain. The constructor starts the activity and then
 * records the domain. structure() reads the view tree only when it is called, so the domain set in
 * the constructor is already in every structure built afterwards.
 */
package com.evtevo.autofill.testing;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewStructure;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;

/**
 * A login screen (user name, password, sign-in button) and the AssistStructure the system would
 * hand the autofill service for it, as if shown by the app {@code packageName}.
 */
public class LoginScreen {

    /** The activity that shows the login screen. */
    public static class LoginActivity extends Activity {
        public EditText username;
        public EditText password;
        /**
         * Null means the screen poses as a native app page with no web domain.
         */
        String webDomain;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The root is a WebPage, so the autofill node of the whole form carries the web
            // domain.
            LinearLayout root = new WebPage(this);
            root.setOrientation(LinearLayout.VERTICAL);
            username = new EditText(this);
            username.setHint("Username");
            username.setInputType(InputType.TYPE_CLASS_TEXT);
            password = new EditText(this);
            password.setHint("Password");
            // The password variation flag is what marks this field as a password in the structure.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Button signIn = new Button(this);
            signIn.setText("Sign in");
            root.addView(username);
            root.addView(password);
            root.addView(signIn);
            setContentView(root);
        }

        /** A page shown in a browser tells its domain, as a WebView does. */
        class WebPage extends LinearLayout {
            WebPage(Activity activity) {
                super(activity);
                // Keeps the root's own node, which carries the domain, in the autofill structure.
                setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_YES);
            }

            @Override
            public void onProvideAutofillStructure(ViewStructure structure, int flags) {
                super.onProvideAutofillStructure(structure, flags);
                // Read each time a structure is built, so it reflects the value current at that
                // moment.
                if (webDomain != null) {
                    structure.setWebDomain(webDomain);
                }
            }
        }
    }

    public final LoginActivity activity;
    private final String packageName;

    public LoginScreen(String packageName, String webDomain) {
        this.packageName = packageName;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.webDomain = webDomain;
    }

    public AssistStructure structure() {
        AssistStructure structure = new AssistStructure(activity, true, 0);
        // Credits the structure to packageName; for example "com.example" gives the activity
        // "com.example.LoginActivity".
        structure.setActivityComponent(new ComponentName(packageName, packageName + ".LoginActivity"));
        return structure;
    }
}
