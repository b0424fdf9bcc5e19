/*
 * Process-wide registry that tells callbacks when a node of a given class starts, stops or reports
 * its bus stable. State is kept per node class: the node last seen, a byte generation counter, and
 * the generation each callback was last notified in. dispatch advances the generation and calls
 * every callback not yet at it. register adds a callback and, if a node of that class is recorded,
 * calls its requestAnnouncement2.
 */
package com.lanretro.maf.ce;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MAFCEMonitor {

    private static MAFCEMonitor instance=null;

    /**
     * Guarded by synchronizing on this map itself; stateFor must only be called while holding that
     * lock.
     */
    final private HashMap<Class<?>, MonitorState> nodeStates=new HashMap<Class<?>, MonitorState>();

    private MonitorState stateFor(final Class<?> aNodeClass) {
        MonitorState nodeState=nodeStates.get(aNodeClass);
        if (nodeState==null) {
            nodeState=new MonitorState();
            nodeStates.put(aNodeClass, nodeState);
        }
        return nodeState;
    }

    /**
     * Lazily created singleton; the static lock makes concurrent first calls share one instance.
     */
    synchronized public static MAFCEMonitor get() {
        if (instance==null) {
            instance=new MAFCEMonitor();
        }
        return instance;
    }

    final void dispatch(final MAFCENode aNode, final MonitorEvent aEvent, final boolean aForce) {
        final MonitorState nodeState;
        synchronized (nodeStates) {
            nodeState=stateFor(aNode.getClass());
            // A Stop clears the recorded node, so later register calls for this class no longer
            // call requestAnnouncement2.
            nodeState.node=(aEvent!=MonitorEvent.Stop ? aNode : null);
            // A forced dispatch keeps the generation, so only callbacks not yet notified in it are
            // called, such as newly registered ones. Example: generation 3, A stored at 3, B new:
            // a forced call reaches only B, while an unforced one raises the generation to 4 and
            // reaches both.
            if (!aForce) nodeState.generation++;
        }
        // Each pass picks and marks one callback under the lock, then calls it with the lock
        // released. A callback may therefore register or unregister during dispatch without
        // breaking iteration. The loop ends once every callback holds the current generation.
        while (true) {
            final MAFCEMonitorCallback callback;
            synchronized (nodeStates) {
                Map.Entry<MAFCEMonitorCallback, Integer> entry=null;
                for (final Iterator<Map.Entry<MAFCEMonitorCallback, Integer>> iter=nodeState.callbacks.entrySet().iterator(); iter.hasNext(); ) {
                    entry=iter.next();
                    // The stored value is the byte cast to int, so it still matches after the byte
                    // wraps from 127 to -128.
                    if (entry.getValue()!=nodeState.generation) break;
                    entry=null;
                }
                if (entry==null) break;
                callback=entry.getKey();
                // Mark the callback as notified for this generation before calling it.
                nodeState.callbacks.put(callback, (int) nodeState.generation);
            }
            switch (aEvent) {
                // Any other event is treated as Start.
                default:
                case Start:
                    callback.onMAFCEStart(aNode);
                    break;
                case Stop:
                    callback.onMAFCEStop(aNode);
                    break;
                case BusStable:
                    callback.onMAFCEBusStable(aNode);
                    break;
            }
        }
    }

    public final void register(final MAFCEMonitorCallback aCallback, final Class<?> aNodeClass) {
        if (aCallback==null || aNodeClass==null) throw new MAFCEIllegalArgumentException();
        synchronized (nodeStates) {
            for (final Iterator<Map.Entry<Class<?>, MonitorState>> iter=nodeStates.entrySet().iterator(); iter.hasNext(); ) {
                // A callback may be registered only once across all node classes; a second
                // register throws even for a different class.
                if (iter.next().getValue().callbacks.containsKey(aCallback)) throw new MAFCEIllegalArgumentException();
            }
            final MonitorState nodeState=stateFor(aNodeClass);
            // Integer.MAX_VALUE lies outside byte range and never equals a generation, so the next
            // dispatch for this class always reaches the callback.
            nodeState.callbacks.put(aCallback, Integer.MAX_VALUE);
            final MAFCENode node=nodeState.node;
            if (node!=null) node.requestAnnouncement2();
        }
    }

    public final void unregister(final MAFCEMonitorCallback aCallback) {
        if (aCallback==null) throw new MAFCEIllegalArgumentException();
        synchronized (nodeStates) {
            for (final Iterator<Map.Entry<Class<?>, MonitorState>> iter=nodeStates.entrySet().iterator(); iter.hasNext(); ) {
                // Stops at the first state holding the callback, the only one since register
                // forbids duplicates; an unknown callback is ignored.
                if (iter.next().getValue().callbacks.remove(aCallback)!=null) break;
            }
        }
    }

    enum MonitorEvent {
        Start, Stop, BusStable
    }

    final private static class MonitorState {

        MAFCENode node=null;
        byte generation=0;
        final HashMap<MAFCEMonitorCallback, Integer> callbacks=new HashMap<MAFCEMonitorCallback, Integer>();
    }
}
