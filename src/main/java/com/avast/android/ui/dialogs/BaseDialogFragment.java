/*
 * Provides the shared plumbing for the library's dialog fragments. Getters read the title,
 * message, button texts and flags from the fragment arguments. Listeners are found by checking
 * whether the target fragment or the hosting activity implements a callback interface. Subclasses
 * call the no-argument onCreateDialog() at the start of their own dialog creation, so mRequestCode
 * is set before any listener is called. Cancellation is reported to every cancel listener, and
 * setupDialog applies the cancel-on-touch-outside flag.
 */
package com.avast.android.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.avast.android.ui.dialogs.builder.BaseDialogBuilder;
import com.avast.android.ui.dialogs.interfaces.ICancelDialogListener;
import com.avast.android.ui.dialogs.interfaces.ICheckedChangeDialogListener;
import com.avast.android.ui.dialogs.interfaces.ICustomViewDialogListener;
import com.avast.android.ui.dialogs.interfaces.INegativeButtonDialogListener;
import com.avast.android.ui.dialogs.interfaces.IPositiveButtonDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    // Request code passed to the dialog listeners.
    protected int mRequestCode;

    // Receives the builder that created this dialog.
    public abstract void onBuild(BaseDialogBuilder builder);

    @SuppressWarnings("WeakerAccess")
    @Nullable
    protected Bundle getBundle() {
        return getArguments().getBundle("extra_bundle");
    }

    @NonNull
    protected List<ICancelDialogListener> getCancelListeners() {
        return getDialogListeners(ICancelDialogListener.class);
    }

    @NonNull
    protected List<ICheckedChangeDialogListener> getCheckedChangeDialogListeners() {
        return getDialogListeners(ICheckedChangeDialogListener.class);
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    protected View getCustomDialogView() {
        // Asks custom-view listeners in list order, target fragment before activity. The first
        // non-null view wins, and null is returned when no listener supplies one.
        List<ICustomViewDialogListener> listeners = getCustomViewDialogListeners();
        if (!listeners.isEmpty()) {
            for (ICustomViewDialogListener listener : listeners) {
                View view = listener.onCreateCustomView(mRequestCode);
                if (view != null) {
                    return view;
                }
            }
        }

        return null;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    protected List<ICustomViewDialogListener> getCustomViewDialogListeners() {
        return getDialogListeners(ICustomViewDialogListener.class);
    }

    // Use this to get list of listeners.
    protected <T> List<T> getDialogListeners(Class<T> clazz) {
        // The result holds at most two entries: the target fragment first, then the activity. Each
        // is added only if its runtime class implements clazz, which is what makes the unchecked
        // casts below hold. When both implement it, both get the callback. The returned list is
        // unmodifiable.
        Fragment targetFragment = getTargetFragment();

        List<T> result = new ArrayList<>(2);
        if (targetFragment != null && clazz.isAssignableFrom(targetFragment.getClass())) {
            result.add((T) targetFragment);
        }

        if (getActivity() != null && clazz.isAssignableFrom(getActivity().getClass())) {
            result.add((T) getActivity());
        }

        return Collections.unmodifiableList(result);
    }

    @Nullable
    protected CharSequence getMessage() {
        return getArguments().getCharSequence("message");
    }

    @Nullable
    protected CharSequence getMessageContentDescription() {
        return getArguments().getCharSequence("message_description");
    }

    @NonNull
    protected List<INegativeButtonDialogListener> getNegativeButtonDialogListeners() {
        return getDialogListeners(INegativeButtonDialogListener.class);
    }

    @Nullable
    protected CharSequence getNegativeButtonText() {
        return getArguments().getCharSequence("negative_button");
    }

    @NonNull
    protected List<IPositiveButtonDialogListener> getPositiveButtonDialogListeners() {
        return getDialogListeners(IPositiveButtonDialogListener.class);
    }

    @Nullable
    protected CharSequence getPositiveButtonText() {
        return getArguments().getCharSequence("positive_button");
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    protected CharSequence getTitle() {
        return getArguments().getCharSequence("title");
    }

    @Nullable
    protected CharSequence getTitleContentDescription() {
        return getArguments().getCharSequence("title_description");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Runs after super.onCancel; each cancel listener receives the request code.
        for (ICancelDialogListener listener : getCancelListeners()) {
            listener.onCancelled(mRequestCode);
        }
    }

    /**
     * Example: with a target fragment whose target request code is 7 and arguments holding
     * "request_code" 3, mRequestCode becomes 7. Without a target it becomes 3, or 0 when the key
     * is missing. With neither a target nor arguments the field is left unchanged.
     */
    protected void onCreateDialog() {
        // The target fragment's request code takes precedence over the one in arguments.
        if (getTargetFragment() != null) {
            mRequestCode = getTargetRequestCode();
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mRequestCode = bundle.getInt("request_code", 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance the dismiss message is cleared before teardown, so the dialog
        // closing along with the view does not deliver a dismiss callback to the fragment that
        // outlives it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "cancelable_oto" key reads as false. With no arguments at all, the
            // dialog's own setting is left as it is.
            dialog.setCanceledOnTouchOutside(arguments.getBoolean("cancelable_oto"));
        }
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // commitAllowingStateLoss does not throw when the manager's state is already saved, but
        // the added dialog can then be lost if the activity is restored from that saved state.
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
