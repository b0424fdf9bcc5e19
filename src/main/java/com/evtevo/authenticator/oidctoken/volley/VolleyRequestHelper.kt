/*
 * Builds a request queue backed by a disk cache under the app's cache directory and an
 * HttpURLConnection network stack, with one dispatcher thread, so network requests run one at a
 * time.
 */
package com.evtevo.authenticator.oidctoken.volley

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

class VolleyRequestHelper {
    companion object {
        fun newRequestQueue(context: Context): RequestQueue {
            val cache = DiskBasedCache(File(context.cacheDir, "XAppSsoVolley"))
            val network = BasicNetwork(HurlStack())
            // The queue is not started here; callers must call start() before queued requests are
            // processed.
            val queue = RequestQueue(cache, network, 1)

            return queue
        }
    }
}
