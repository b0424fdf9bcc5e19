/*
 * Single-method callback interface taking one result of any type.
 */
package com.lanretro.util

interface SuccessCallback {
    operator fun invoke(result: Any)
}
