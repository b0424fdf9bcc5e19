/*
 * Names the backends Telemetry can route to; an EnumMap iterates them in this declaration order.
 */
package com.pritario.telemetry

enum class ServiceType {
    MixPanel,
    MixPanelAnonymous,
    PingDB
}
