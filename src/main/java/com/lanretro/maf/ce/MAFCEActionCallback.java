/*
 * Receives the outcome of an action on a MAFCENode: onMAFCEActionComplete with the resulting
 * message, or an interrupt notice. Each specific interrupt (bus, destination, element, source,
 * stop) forwards by default to the abstract onMAFCEActionInterrupt, so subclasses may override
 * just that one. onMAFCEActionReport does nothing unless overridden.
 */
package com.lanretro.maf.ce;

public abstract class MAFCEActionCallback {

    public void onMAFCEActionInterruptBus(final MAFCENode aNode) {
        onMAFCEActionInterrupt(aNode);
    }

    public abstract void onMAFCEActionComplete(final MAFCENode aNode, final MAFCEMessage aMessage);

    public void onMAFCEActionInterruptDst(final MAFCENode aNode) {
        onMAFCEActionInterrupt(aNode);
    }

    public void onMAFCEActionInterruptElement(final MAFCENode aNode) {
        onMAFCEActionInterrupt(aNode);
    }

    public abstract void onMAFCEActionInterrupt(final MAFCENode aNode);

    public void onMAFCEActionInterruptSrc(final MAFCENode aNode) {
        onMAFCEActionInterrupt(aNode);
    }

    public void onMAFCEActionInterruptStop(final MAFCENode aNode) {
        onMAFCEActionInterrupt(aNode);
    }

    public void onMAFCEActionReport(final MAFCENode aNode, final MAFCEMessage aMessage) {
    }
}
