/*
 * Declares an empty final class with no fields or methods.
 */
package com.evtevo.autofill.autofillservice;

public final class AutofillServiceHelper {

}
