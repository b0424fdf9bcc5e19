/*
 * Case-insensitive patterns for button labels; AuthForm checks the login pattern first and the
 * generic one only on login-viable forms.
 */
@file:JvmName("AuthFormKt")

package com.evtevo.autofill.autofillservice.forms

import java.util.regex.Pattern

private val signUpButtonPattern = Pattern.compile("sign.*up|register|join|create|neu.*anmelden|registrieren", Pattern.CASE_INSENSITIVE)
internal val loginButtonPattern = Pattern.compile("sign.*in|vergessen|login|log in|ok", Pattern.CASE_INSENSITIVE)
internal val genericButtonPattern = Pattern.compile("continue|go", Pattern.CASE_INSENSITIVE)
