/*
 * Masks a text field by showing each character as a space while keeping the source length. For
 * example, "1234" is shown as four spaces.
 */
package com.evtevo.authenticator.authentication

import android.text.method.PasswordTransformationMethod
import android.view.View

class MaskTransformationMethod : PasswordTransformationMethod() {
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        return EmptyCharSequence(source)
    }

    inner class EmptyCharSequence(private val mSource: CharSequence) : CharSequence {
        override fun get(index: Int): Char {
            return ' '
        }

        override val length: Int
            get() = mSource.length

        /**
         * Slices the source string so the masked sub-range keeps the right length.
         */
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            return EmptyCharSequence(mSource.subSequence(startIndex, endIndex))
        }
    }
}
