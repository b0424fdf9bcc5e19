/*
 * Returns the full text of a raw resource, given its id, opened through the app instance held by
 * AutofillSDK. The text is decoded as UTF-8 in 1024-character chunks.
 */
package com.evtevo.autofill.utils

import com.evtevo.autofill.AutofillSDK
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter

object Store {

    fun readFile(fileName: Int): String {

        // An unknown resource id throws here, outside the try.
        val inputStream = AutofillSDK.appInstance.resources.openRawResource(fileName)

        val writer = StringWriter()
        val buffer = CharArray(1024)
        try {
            inputStream.use { stream ->
                val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                while (true) {
                    val n = reader.read(buffer)
                    if (n == -1) {
                        break
                    }
                    writer.write(buffer, 0, n)
                }
            }
        } catch (e: IOException) {
        }

        // After an IOException this holds only the text read so far, which may be empty.
        return writer.toString()
    }

}
