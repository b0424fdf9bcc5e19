/*
 * Orders IForm items by their "username" property, ignoring case. When two LoginItem usernames are
 * equal ignoring case, a case-sensitive comparison of "itemGuid" decides, so "alice" and "Alice"
 * are ordered by guid.
 */
package com.evtevo.autofill.utils

import com.evtevo.autofill.model.IForm
import com.evtevo.autofill.model.LoginItem

class NameComparator : Comparator<IForm> {

    override fun compare(lhs: IForm, rhs: IForm): Int {
        val firstItem = lhs.getProperty("username")
        val secondItem = rhs.getProperty("username")
        val result: Int?

        if (secondItem != null && firstItem?.compareTo(secondItem, true) == 0 && lhs is LoginItem && rhs is LoginItem) {
            val firstItemGuid = lhs.getProperty("itemGuid")
            val secondItemGuid = rhs.getProperty("itemGuid")
            result = if (secondItemGuid != null && firstItemGuid != null) {
                firstItemGuid.compareTo(secondItemGuid)
            } else {
                null
            }
        } else {
            result = if (secondItem != null && firstItem != null) {
                firstItem.compareTo(secondItem, true)
            } else {
                null
            }
        }
        // This throws NullPointerException instead of returning when a username is missing, or
        // when a guid is missing on a LoginItem tie.
        return result!!

    }
}
