/*
 * Lists the field kinds. mappingInputType keys the rule lists, so several kinds share "text".
 * dataTypeMapping is the substring sought in a rule's dataType, or null when there is none.
 */
package com.evtevo.autofill.autofillservice

enum class FieldType(var mappingInputType: String, val dataTypeMapping: String? = null) {
    TEXT("text"),
    PASSWORD("password",  "password"),
    EMAIL("email", "email"),
    URI("uri"),
    PHONE("phone"),
    NUMBER("number"),
    DATETIME("datetime"),
    RADIO("radio"),
    CHECKBOX("checkbox"),
    BUTTON("button"),
    SELECTOR("select"),
    INPUT("input"),
    USERNAME("text", "friendly"),
    CREDIT_CARD("text"),
    ADDRESS("text", "/contact/postaladdress"),
    OTP("number", "/otp"),
    IGNORE("text", "ignore");
}
