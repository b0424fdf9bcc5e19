/*
 * Receives start, stop and bus-stable notices for a node class registered with MAFCEMonitor; every
 * method does nothing by default.
 */
package com.lanretro.maf.ce;

public abstract class MAFCEMonitorCallback {

    public void onMAFCEBusStable(final MAFCENode aNode) {
    }

    public void onMAFCEStart(final MAFCENode aNode) {
    }

    public void onMAFCEStop(final MAFCENode aNode) {
    }
}
