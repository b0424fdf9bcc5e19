/*
 * Holds up to three optional regex patterns and a data-type string.
 */
package com.evtevo.autofill.autofillservice.models

import java.util.regex.Pattern

class FieldRule(val id: Pattern? = null, val label: Pattern? = null,
                val negative: Pattern? = null, var dataType: String? = null)
