/*
 * Declares a one-method callback interface that takes an integer size and returns nothing.
 */
package com.avast.android.utils.android

interface SizeProvider {
  fun provideSize(size: Int)
}
