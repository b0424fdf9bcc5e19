/*
 * Initialises the SPOC layer from one config: SpocManager gets the server URL, trace-id prefix and
 * initial channels, then SpocUtils gets the context.
 */
package com.pritario.firebase

import android.content.Context
import com.pritario.firebase.spoc.SPOC
import com.pritario.firebase.spoc.SpocManager
import com.pritario.firebase.spoc.SpocUtils

object SpocFirebaseSDK {

    fun init(context: Context, config: SPOC.Config) {

        SpocManager.init(
            config.spocURL,
            config.traceIdPrefix,
            config.initialChannels
        )
        SpocUtils.init(context)
    }
}
