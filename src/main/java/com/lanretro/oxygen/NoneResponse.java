/*
 * Has only a private constructor, so nothing outside can create one and data of this type is null.
 */
package com.lanretro.oxygen;

/**
 * The data type of an OxygenResponse whose reply carries no body (deletes and challenge resets).
 */
public final class NoneResponse {
    private NoneResponse() {
    }
}
