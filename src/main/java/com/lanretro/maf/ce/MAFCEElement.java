/*
 * Contract for an element attached to a MAFCENode: it returns its attributes when added and is
 * told of actions, incoming messages with their source addresses, bus stability and removal, with
 * aForced marking a forced removal.
 */
package com.lanretro.maf.ce;

public interface MAFCEElement {

    void onMAFCEAction(final MAFCENode aNode, final MAFCEMessage aMessage, final MAFCEElementAddress aElementAddress, final MAFCEElementAddress aCheckAddress, final MAFCEActionAddress rActionAddress);

    MAFCEAttributes onMAFCEAdd(final MAFCENode aNode);

    void onMAFCEBusStable(final MAFCENode aNode);

    void onMAFCEMessage(final MAFCENode aNode, final MAFCEMessage aMessage, final MAFCEElementAddress aSrcAddress, final MAFCEElementAddress aSrcCheckAddress);

    void onMAFCERemove(final MAFCENode aNode, final boolean aForced);
}
