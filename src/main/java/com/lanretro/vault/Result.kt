/*
 * Holds either a result value or the exception that stopped it.
 */
package com.lanretro.vault

class Result<T>(
    var result: T? = null,
    var exception: Exception? = null
)
