/*
 * Single-method callback interface invoked with a result of any type.
 */
package com.lanretro.util

interface FailureCallback {
    operator fun invoke(result: Any)
}
