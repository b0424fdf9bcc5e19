package com.avast.android.ui.dialogs.builder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.avast.android.ui.dialogs.BaseDialogFragment;

/**
 * Assembles the arguments that BaseDialogFragment reads (title, message, buttons, request code ...),
 * adds the subclass's own arguments from prepareArguments(), hands itself to the fragment's onBuild
 * and shows the dialog.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    public static final String DEFAULT_TAG = "avast_dialog";

    protected final Context mContext;

    protected final FragmentManager mFragmentManager;

    protected final Class<? extends BaseDialogFragment> mClass;

    private CharSequence mTitle;

    private CharSequence mTitleContentDescription;

    private CharSequence mMessage;

    private CharSequence mMessageContentDescription;

    private CharSequence mPositiveButtonText;

    private CharSequence mNegativeButtonText;

    private View mCustomView;

    private Fragment mTargetFragment;

    private int mRequestCode = 0;

    private boolean mCancelable = true;

    private boolean mCancelableOnTouchOutside = true;

    private Bundle mExtraBundle;

    private String mTag = DEFAULT_TAG;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> dialogClass) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = dialogClass;
    }

    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setTitle(@StringRes int titleResId) {
        return setTitle(mContext.getText(titleResId));
    }

    public T setTitle(CharSequence title) {
        mTitle = title;
        return self();
    }

    public T setTitleContentDescription(CharSequence description) {
        mTitleContentDescription = description;
        return self();
    }

    public T setMessage(@StringRes int messageResId) {
        return setMessage(mContext.getText(messageResId));
    }

    public T setMessage(CharSequence message) {
        mMessage = message;
        return self();
    }

    public T setMessageContentDescription(CharSequence description) {
        mMessageContentDescription = description;
        return self();
    }

    public T setPositiveButtonText(@StringRes int textResId) {
        return setPositiveButtonText(mContext.getText(textResId));
    }

    public T setPositiveButtonText(CharSequence text) {
        mPositiveButtonText = text;
        return self();
    }

    public T setNegativeButtonText(@StringRes int textResId) {
        return setNegativeButtonText(mContext.getText(textResId));
    }

    public T setNegativeButtonText(CharSequence text) {
        mNegativeButtonText = text;
        return self();
    }

    /**
     * A view the dialog shows as its content; it stays on the builder and reaches the fragment through onBuild.
     */
    public T setCustomView(View customView) {
        mCustomView = customView;
        return self();
    }

    public View getCustomView() {
        return mCustomView;
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    /**
     * The target fragment receives the listener callbacks and its request code is used.
     */
    public T setTargetFragment(Fragment fragment, int requestCode) {
        mTargetFragment = fragment;
        mRequestCode = requestCode;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        if (cancelable) {
            mCancelable = true;
        }
        return self();
    }

    public T setExtraBundle(Bundle extraBundle) {
        mExtraBundle = extraBundle;
        return self();
    }

    public T setTag(String tag) {
        mTag = tag;
        return self();
    }

    /**
     * Creates the dialog fragment with all arguments, without showing it.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public BaseDialogFragment create() {
        Bundle args = prepareArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putCharSequence("title", mTitle);
        args.putCharSequence("title_description", mTitleContentDescription);
        args.putCharSequence("message", mMessage);
        args.putCharSequence("message_description", mMessageContentDescription);
        args.putCharSequence("positive_button", mPositiveButtonText);
        args.putCharSequence("negative_button", mNegativeButtonText);
        args.putBoolean("cancelable_oto", mCancelableOnTouchOutside);
        args.putBundle("extra_bundle", mExtraBundle);
        if (mTargetFragment == null) {
            args.putInt("request_code", mRequestCode);
        }

        BaseDialogFragment fragment = (BaseDialogFragment) mFragmentManager.getFragmentFactory()
                .instantiate(mContext.getClassLoader(), mClass.getName());
        fragment.setArguments(args);
        if (mTargetFragment != null) {
            fragment.setTargetFragment(mTargetFragment, mRequestCode);
        }
        fragment.setCancelable(mCancelable);
        fragment.onBuild(this);
        return fragment;
    }

    public BaseDialogFragment show() {
        BaseDialogFragment fragment = create();
        fragment.show(mFragmentManager, mTag);
        return fragment;
    }

    public BaseDialogFragment showAllowingStateLoss() {
        BaseDialogFragment fragment = create();
        fragment.showAllowingStateLoss(mFragmentManager, mTag);
        return fragment;
    }
}
