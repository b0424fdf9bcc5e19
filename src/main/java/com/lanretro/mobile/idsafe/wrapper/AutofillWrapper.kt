/*
 * Routes autofill requests from the React side to native listeners. Construction subscribes to the
 * "autofillEvent" channel, and onMfwEvent picks a handler from the value stored under that key.
 * Each dispatch method posts one main-thread task per registered listener. Each task hands the
 * event map and the caller's success and failure callbacks to the matching
 * AutofillControllerListener method, so every listener receives the same callback pair. Replying
 * is left to the listeners; only the add-login tap is answered here.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.lanretro.mobile.idsafe.ping.PingAutofillExt
import com.lanretro.mobile.idsafe.util.AsyncHandler

class AutofillWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {

    /**
     * Implemented by native screens that do the autofill work; each method receives the raw event
     * map where it has one and decides itself whether to call the success or the failure callback.
     */
    interface AutofillControllerListener {
        fun dismissAutofill(successCallBack: Callback?, failureCallBack: Callback?)
        fun getItemsForSearchView(param: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?)
        fun addItemAndFill(param: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?)
        fun getSelectedItemAndFill(param: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?)
    }

    /**
     * Kept in insertion order. A listener added twice is called twice per event, and
     * removeAutofillListener drops only its first occurrence.
     */
    private val listeners = arrayListOf<AutofillControllerListener>()

    init {
        // Subscribing during construction means events can arrive before any listener is added;
        // such events are dispatched to an empty list and get no reply.
        init()
    }

    override fun init() {
        listen("autofillEvent")
    }

    fun addAutofillListener(listener: AutofillControllerListener) {
        listeners.add(listener)
    }

    fun removeAutofillListener(listener: AutofillControllerListener) {
        listeners.remove(listener)
    }

    override fun onMfwEvent(
        eventInfo: ReadableMap?,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // A null map, a missing key or an unrecognised value matches no branch, and then neither
        // callback is invoked.
        when (eventInfo?.getString("autofillEvent")) {
            "tappedAddLoginFromListScreen" -> {
                // Handled on the calling thread without involving listeners; success is reported
                // with no arguments right after the ping call.
                PingAutofillExt.tappedAddLoginFromList()
                successCallBack?.invoke()
            }
            "dismissAutofill" -> {
                dispatchDismissAutofill(successCallBack, failureCallBack)
            }
            "getItemsForAutofillListView" -> {
                dispatchGetItemsForSearchView(eventInfo, successCallBack, failureCallBack)
            }
            "fillSelectedItem" -> {
                dispatchGetSelectedItemAndFill(eventInfo, successCallBack, failureCallBack)
            }
            "addVaultItemAndFill" -> {
                dispatchAddItemAndFill(eventInfo, successCallBack, failureCallBack)
            }
        }
    }

    private fun dispatchDismissAutofill(successCallBack: Callback?, failureCallBack: Callback?) {
        // The listener is captured when the task is posted, so one removed before the task runs
        // still receives the call. With no listeners nothing is posted and no callback runs.
        listeners.forEach { listener ->
            AsyncHandler.postInMainThread { invokeDismissAutofill(listener, successCallBack, failureCallBack) }
        }
    }

    private fun invokeDismissAutofill(
        autofillListener: AutofillControllerListener,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        autofillListener.dismissAutofill(successCallBack, failureCallBack)
    }

    private fun dispatchGetItemsForSearchView(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // The whole event map, including its "autofillEvent" key, is passed on as the search
        // parameters.
        listeners.forEach { listener ->
            AsyncHandler.postInMainThread {
                invokeGetItemsForSearchView(
                    listener, eventInfo, successCallBack, failureCallBack
                )
            }
        }
    }

    private fun invokeGetItemsForSearchView(
        autofillListener: AutofillControllerListener,
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        autofillListener.getItemsForSearchView(eventInfo, successCallBack, failureCallBack)
    }

    private fun dispatchAddItemAndFill(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // Same per-listener main-thread posting as the other dispatch methods, so add-and-fill
        // runs once for each registered listener.
        listeners.forEach { listener ->
            AsyncHandler.postInMainThread {
                invokeAddItemAndFill(listener, eventInfo, successCallBack, failureCallBack)
            }
        }
    }

    private fun invokeAddItemAndFill(
        autofillListener: AutofillControllerListener,
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        autofillListener.addItemAndFill(eventInfo, successCallBack, failureCallBack)
    }

    private fun dispatchGetSelectedItemAndFill(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        listeners.forEach { listener ->
            AsyncHandler.postInMainThread {
                invokeGetSelectedItemAndFill(
                    listener, eventInfo, successCallBack, failureCallBack
                )
            }
        }
    }

    private fun invokeGetSelectedItemAndFill(
        screenControllerListener: AutofillControllerListener,
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        screenControllerListener.getSelectedItemAndFill(eventInfo, successCallBack, failureCallBack)
    }
}
