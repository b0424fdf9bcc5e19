/*
 * Three top-level integer constants, CRITICAL, WARNING and OK, valued one to three.
 */
package com.avast.android.ui.view.card

const val CRITICAL = 1
const val WARNING = 2
const val OK = 3
