/*
 * Implements IForm by keeping each property in one private HashMap, with package name and URL as
 * plain settable fields.
 */
package com.evtevo.autofill.model

class LoginItem : IForm {

    companion object {
        private const val serialVersionUID = 1L
    }

    override var packageName: String? = null

    override var url: String? = null

    private val properties = HashMap<String?, String?>()

    /**
     * Returns the value previously stored under the key, or null if there was none.
     */
    override fun setProperty(key: String?, value: String?): String? {
        return properties.put(key, value)
    }

    override fun getProperty(key: String?): String? {
        return properties[key]
    }
}
