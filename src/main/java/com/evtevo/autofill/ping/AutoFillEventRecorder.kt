package com.evtevo.autofill.ping

object AutoFillEventRecorder {

    private val domainKey = "Domain"
    private val subDomainKey = "Subdomain"
    private val categoryKey = "Category"
    private val contextKey = "Context"
    private val actionKey = "Action"
    private val typeKey = "Type"
    private val usedInKey = "UsedIn"
    private val mobileBrowserKey = "Mobile Browser"
    private val autofillSuccessKey = "Autofill Success"
    /**
     * Pending events keyed by event id; entries live until flush or reset. Not synchronized, so
     * callers must stay on one thread.
     */
    private val events = HashMap<String, EventModel>()

    /**
     * Values for the key CATEGORY in the Ping Event
     */
    object Category {
        const val LOGIN = "Login"
    }

    /**
     * Values for the key CONTEXT in the Ping Event
     */
    object Context {
        const val INFIELD_ICON = "Infield Icon"
        const val INPUT_FIELD = "Input field drop-down"
        const val IME = "IME"
    }

    /**
     * Values for the key ACTION in the Ping Event
     */
    object Action {
        const val AUTOFILL = "Autofill"
    }

    /**
     * Values for the key TYPE in the Ping Event
     */
    object Type {
        const val MULTIPLE_ITEMS = "Multiple Items"
        const val NO_MATCHING_ITEMS = "No Matching Items"
        const val SINGLE_ITEM = "Single Item"
        const val VAULT_LOCKED = "Vault Locked"
        const val ACCOUNT_NOT_LOGGED_IN = "Account Not Logged-in"
        const val AUTOSAVE_SAVE = "Save"
        const val AUTOSAVE_UPDATE = "Update"
    }

    /**
     * Values for the key USED_IN in the Ping Event
     */
    object UsedIn {
        const val BROWSER = "Browser"
        const val APP = "App"
    }

    /**
     * Only exposes the key name; flush never writes this key itself, so callers pass it through
     * setExtraEventInfo.
     */
    val AUTOFILL_SUCCESS get() = autofillSuccessKey

    /**
     * @return The String token that will be used as the key in the Ping Event for the Domain that
     * is being accessed.
     */
    val DOMAIN get() = domainKey

    /**
     * @return The String token that will be used as the key in the Ping Event for the Subdomain that
     * is being accessed.
     */
    val SUB_DOMAIN get() = subDomainKey

    /**
     * @return The String token that will be used as the key in the Ping Event for the Category of the event being reported.
     */
    val CATEGORY get() = categoryKey

    /**
     * @return The String token that will be used as the key in the Ping Event for the Context of the event being reported.
     */
    val CONTEXT get() = contextKey

    /**
     * @return The String token that will be used as the key in the Ping Event for the Action being performed.
     */
    val ACTION get() = actionKey

    /**
     * @return The String token that will be used as the key in the Ping Event for the Type of the event being reported.
     */
    val TYPE get() = typeKey

    /**
     * @return The String token that will be used as the key in the Ping Event for whether the autofill action was used in the Browser or App.
     */
    val USED_IN get() = usedInKey

    /**
     * @return The String token that will be used as the key in the Ping Event
     */
    val MOBILE_BROWSER get() = mobileBrowserKey

    /**
     * Removes events with the given event id
     */
    fun reset(event: String) {
        events.remove(event)
    }

    /**
     * Sends a ping with the info stored for the given event id, then clears it
     */
    fun flush(event: String) {
        // An unknown event id sends nothing but still falls through to reset.
        events[event]?.let { model ->

            val props = hashMapOf<String, String?>().apply {
                // The event id itself travels in the ping so events sharing one recorder stay
                // distinguishable.
                put("autofill_event", event)
                put(domainKey, model.domain)
                put(subDomainKey, model.subDomain)
                put(categoryKey, model.category)
                put(contextKey, model.context)
                put(typeKey, model.type)
                put(usedInKey, model.usedIn)
                put(mobileBrowserKey, model.mobileBrowser)
            }

            // Extra pairs go in last, so an extra key equal to a standard key overrides the
            // standard value.
            model.extraEvents.let {
                if(null != it) {
                    props.putAll(it)
                }
            }

            val pingManager = PingManager.getInstance()

            pingManager.sendPing(props, false)
        }

        // Runs whether or not a ping was sent, so each event id is sent at most once per round of
        // setEventInfo calls.
        reset(event)
    }

    /**
     * Stores the given key-value pair for later retrieval and inclusion in a ping.
     */
    fun setEventInfo(event: String?, key: String, value: String?) {
        // A null event id is silently ignored; no model is created.
        if (event != null) {

            // The first call for an event id creates its model, so later keys accumulate on the
            // same entry.
            if (events[event] == null) {
                events[event] = EventModel()
            }

            // Keys not listed here, including the action and autofill success keys, are dropped
            // without error.
            when (key) {
                domainKey -> events[event]?.apply { domain = value }
                subDomainKey -> events[event]?.apply { subDomain = value }
                // A null category falls back to Login, since the field is non-null.
                categoryKey -> events[event]?.apply { category = value ?: Category.LOGIN }
                contextKey -> events[event]?.apply { context = value }
                typeKey -> events[event]?.apply { type = value }
                usedInKey -> events[event]?.apply { usedIn = value }
                mobileBrowserKey -> events[event]?.apply { mobileBrowser = value }
            }
        }
    }

    /**
     * Stores an additional key-value pair that is sent along with the event's ping.
     */
    fun setExtraEventInfo(event: String?, key: String, value: String?) {

        if(null != event) {
            if(events[event] == null) {
                events[event] = EventModel()
            }

            // The extras map is created lazily so events without extras send none.
            if(events[event]?.extraEvents == null) {
                events[event]?.apply {
                    extraEvents = hashMapOf()
                }
            }

            // Null values are stored as empty strings because the extras map holds non-null
            // values.
            events[event]?.extraEvents?.put(key, value.orEmpty())
        }
    }

    class EventModel {
        var domain: String? = null
        var subDomain:String? = null
        var category:String = Category.LOGIN
        var context:String? = null
        var action:String? = null
        var type:String? = null
        var usedIn:String? = null
        var mobileBrowser:String? = null
        var extraEvents:HashMap<String, String>? = null
    }
}
