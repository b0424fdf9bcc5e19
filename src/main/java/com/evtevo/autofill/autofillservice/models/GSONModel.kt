/*
 * Marker interface with no members, implemented by the Gson-mapped response classes.
 */
package com.evtevo.autofill.autofillservice.models

interface GSONModel
