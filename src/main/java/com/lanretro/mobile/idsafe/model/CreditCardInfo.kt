/*
 * Plain mutable holder of card fields, each a nullable string starting as null.
 */
package com.lanretro.mobile.idsafe.model

class CreditCardInfo {
    var cardNumber: String? = null
    var nameOnCard: String? = null
    var cardType: String? = null
    var expMonth: String? = null
    var expYear: String? = null
}
