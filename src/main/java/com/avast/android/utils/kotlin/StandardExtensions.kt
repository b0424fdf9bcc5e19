@file:JvmName("StandardExtensions")

package com.avast.android.utils.kotlin

/**
 * Invokes the block if the receiver object is null, returns the receiver unchanged.
 */
inline fun <T> T?.alsoIfNull(block: () -> Unit): T? {
  // Returns the receiver so calls can chain, e.g. value.alsoIfNull { log() } ?: fallback.
  if (this == null) block()
  return this
}
