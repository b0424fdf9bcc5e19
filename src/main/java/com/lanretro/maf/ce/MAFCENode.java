package com.lanretro.maf.ce;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanretro.symlog.SymLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

/**
 * Base class of a MAF CE node.
 *
 * Subclass this and run the subclass as a service to join the bus and become a node.
 * The node adds and removes elements, and obtains addresses of elements on the bus.
 *
 * <p>
 * Other nodes find the service through an &lt;intent-filter&gt; with the action:
 *
 * <pre>
 * &lt;action android:name="com.lanretro.maf.ce" /&gt;
 * </pre>
 *
 * and its class name must have the form MAFCENode_&lt;bus&gt;_&lt;instance&gt;.
 */
public abstract class MAFCENode extends Service
{
    /**
     * Node state values of mState.
     */
    private final static int STATE_CREATED = 0;
    private final static int STATE_CHANGING = 1;
    private final static int STATE_SYNCING = 2;
    private final static int STATE_RUNNING = 3;
    private final static int STATE_STOPPED = 4;

    /**
     * Locally used Handler message values of mSched.
     */
    private final static int SCHED_ANNOUNCEMENT = 0;
    private final static int SCHED_NODEDIED = 1;
    private final static int SCHED_MANAGENODE = 2;
    private final static int SCHED_MANAGEINCOMINGMESSAGES = 3;
    private final static int SCHED_MANAGEINCOMINGACTIONS = 4;
    private final static int SCHED_MANAGEINCOMINGACTIONREPLIES = 5;
    private final static int SCHED_MANAGEACTIONREPLIES = 6;

    /**
     * Report types of locally failed actions, besides MSG_REPORT, MSG_COMPLETE and MSG_INTERRUPT.
     */
    private final static int REPORT_INTERRUPT_SRC = 101;
    private final static int REPORT_INTERRUPT_DST = 102;
    private final static int REPORT_INTERRUPT_BUS = 103;

    /**
     * Monitor singleton.
     */
    private final MAFCEMonitor mMonitor = MAFCEMonitor.get();

    /**
     * Node state - one of the STATE_* values.
     */
    private int mState = STATE_CREATED;
    /**
     * Node identifier, indexed by the NID_* values.
     */
    private String[] mNid = null;
    /**
     * Elements added to this node.
     */
    private final ArrayList<MAFCEElement> mElements = new ArrayList<MAFCEElement>();
    /**
     * Attributes of each element, matches mElements-wise.
     */
    private final ArrayList<MAFCEAttributes> mElementAttributes =
            new ArrayList<MAFCEAttributes>();
    /**
     * Local ids of each element, matches mElements-wise.
     */
    private final ArrayList<String> mElementLuids = new ArrayList<String>();
    /**
     * The last bus-stable iteration each element was notified of, matches mElements-wise.
     */
    private final ArrayList<Byte> mElementStableIterations = new ArrayList<Byte>();
    /**
     * The current bus-stable iteration.
     */
    private byte mBusStableIteration = 0;
    /**
     * MSG_SEND sender node local ids.
     */
    private final ArrayList<String> mIncomingMessageLuids = new ArrayList<String>();
    /**
     * MSG_SEND messages, matches mIncomingMessageLuids-wise.
     */
    private final ArrayList<String[]> mIncomingMessageMsgs =
            new ArrayList<String[]>();
    /**
     * MSG_SEND message source element local ids, matches mIncomingMessageLuids-wise.
     */
    private final ArrayList<String> mIncomingMessageSrcs = new ArrayList<String>();
    /**
     * MSG_SEND message destination element local ids, matches mIncomingMessageLuids-wise.
     */
    private final ArrayList<String> mIncomingMessageDsts = new ArrayList<String>();
    /**
     * MSG_TAKEACTION sender node local ids.
     */
    private final ArrayList<String> mIncomingActionLuids = new ArrayList<String>();
    /**
     * MSG_TAKEACTION messages, matches mIncomingActionLuids-wise.
     */
    private final ArrayList<String[]> mIncomingActionMsgs =
            new ArrayList<String[]>();
    /**
     * MSG_TAKEACTION source element local ids, matches mIncomingActionLuids-wise.
     */
    private final ArrayList<String> mIncomingActionSrcs = new ArrayList<String>();
    /**
     * MSG_TAKEACTION destination element local ids, matches mIncomingActionLuids-wise.
     */
    private final ArrayList<String> mIncomingActionDsts = new ArrayList<String>();
    /**
     * MSG_TAKEACTION action tokens, matches mIncomingActionLuids-wise.
     */
    private final ArrayList<String> mIncomingActionActs = new ArrayList<String>();
    /**
     * Action reply sender node local ids.
     */
    private final ArrayList<String> mIncomingActionReplyLuids =
            new ArrayList<String>();
    /**
     * Action reply messages, matches mIncomingActionReplyLuids-wise.
     */
    private final ArrayList<String[]> mIncomingActionReplyMsgs =
            new ArrayList<String[]>();
    /**
     * Action reply action tokens, matches mIncomingActionReplyLuids-wise.
     */
    private final ArrayList<String> mIncomingActionReplyActs =
            new ArrayList<String>();
    /**
     * Reply types, matches mIncomingActionReplyLuids-wise.
     */
    private final ArrayList<Integer> mIncomingActionReplyTypes =
            new ArrayList<Integer>();
    /**
     * Action callbacks whose results are already obtained, but not yet delivered, matches
     * mReportTypes-wise.
     */
    private final ArrayList<MAFCEActionCallback> mReportCallbacks =
            new ArrayList<MAFCEActionCallback>();
    /**
     * Action callback reports; matches the above.
     */
    private final ArrayList<Integer> mReportTypes =
            new ArrayList<Integer>();
    /**
     * Action callback messages; matches the above.
     */
    private final ArrayList<MAFCEMessage> mReportMessages =
            new ArrayList<MAFCEMessage>();
    /**
     * Addresses of incoming actions being served by our elements.
     */
    private final ArrayList<MAFCEActionAddress> mActionAddresses =
            new ArrayList<MAFCEActionAddress>();
    /**
     * Local ids of the nodes that requested those actions, matches mActionAddresses-wise.
     */
    private final ArrayList<String> mActionLuids = new ArrayList<String>();
    /**
     * Tokens of those actions, matches mActionAddresses-wise.
     */
    private final ArrayList<String> mActionActs = new ArrayList<String>();
    /**
     * Callbacks of actions we took that still wait for replies.
     */
    private final ArrayList<MAFCEActionCallback> mActionCallbacks =
            new ArrayList<MAFCEActionCallback>();
    /**
     * Luids of the nodes serving those actions, matches mActionCallbacks-wise.
     */
    private final ArrayList<String> mActionNodeLuids = new ArrayList<String>();
    /**
     * Tokens of those actions, matches mActionCallbacks-wise.
     */
    private final ArrayList<String> mActionTokens = new ArrayList<String>();
    /**
     * Tracker objects of the nodes, added to the end.
     */
    private final ArrayList<Tracker> mTrackers = new ArrayList<Tracker>();
    /**
     * Trusted package validator.
     */
    private SignatureVerifier mSecurity = null;
    /**
     * Sent along with every message.
     */
    private PendingIntent mPendingIntent = null;
    /**
     * Our service address, returned from onBind().
     */
    private Messenger mMessenger = null;
    /**
     * The scheduler.
     */
    private ScheduleHandler mSched = null;
    /**
     * Package change handler.
     */
    private BroadcastReceiver mPackageReceiver = null;
    /**
     * Pending bus refresh requests.
     */
    private final AtomicInteger mRefreshCount = new AtomicInteger(0);
    /**
     * Nesting depth of onMAFCEAdd() calls made by addElement().
     */
    private final AtomicInteger mAddElementNestLevel = new AtomicInteger(0);

    /**
     * Tracker index and element index within that tracker.
     */
    private class ElementRef
    {
        ElementRef(final int aTind, final int aEind)
        {
            mTind = aTind;
            mEind = aEind;
        }

        final int mTind, mEind;
    }

    /**
     * Looks up the node services of our bus in the background.
     */
    private class RefreshBusTask extends AsyncTask<Object, Void, ArrayList<String[]> >
    {
        RefreshBusTask()
        {
        }

        @Override
        protected final ArrayList<String[]> doInBackground(final Object... aArgs)
        {
            SymLog.d("MAFCENode$AsyncTaskRefreshBus", "doInBackground()");
            final Context lContext = (Context)aArgs[0];
            final String lWhich = (String)aArgs[1];
            final ArrayList<String[]> lResult = new ArrayList<String[]>();
            final PackageManager lPackageManager = lContext.getPackageManager();
            final List<ResolveInfo> lResolvedList =
                    lPackageManager.queryIntentServices(new Intent("com.lanretro.maf.ce"), 0);
            if (lResolvedList != null) {
                for (final ResolveInfo lResolvedItem: lResolvedList) {
                    final ServiceInfo lService = lResolvedItem.serviceInfo;
                    final String lPackageName;
                    final String lClassName;
                    if (lService != null && (lPackageName = lService.packageName) != null &&
                         (lClassName = lService.name)  != null) {
                        final String[] lNid = makeNid(new ComponentName(lPackageName, lClassName),
                                                      "");
                        // Only services of our bus whose package passes the verifier are kept.
                        if (lNid != null && lNid[NID_BUS].equals(lWhich) &&
                             mSecurity.isTrusted2(lPackageName)) {
                            lResult.add(lNid);
                        }
                    }
                }
            }
            return lResult;
        }

        @Override
        protected final void onPostExecute(final ArrayList<String[]> aResult)
        {
            SymLog.d("MAFCENode$AsyncTaskRefreshBus", "onPostExecute()");
            // The counter is reset before the state check so that a stopped node does not keep a
            // stale count that would block later refreshes.
            final int lCount = mRefreshCount.getAndSet(0);
            if (mState == STATE_CREATED || mState == STATE_STOPPED)
                return;
            // A count above one means a refresh was requested while this task ran, so its results
            // may be stale; one new lookup replaces them.
            if (lCount > 1) {
                /*
                 * More refreshes were requested meanwhile; run again.
                 */
                requestRefreshBus();
                return;
            }
            Tracker lAdded = null;
            for (final String[] lNid: aResult) {
                if (findTrackerByNid(lNid) == null)
                    lAdded = addTracker(lNid, false);
            }
            // A new peer makes the current signature obsolete: while syncing only MSG_BUS is
            // resent, while running the luids change and full resync starts.
            if (lAdded != null) {
                /*
                 * Have just added something to our peer list.
                 */
                if (mState == STATE_SYNCING)
                    resetTrackers(false, true, false);
                if (mState == STATE_RUNNING) {
                    regenerateLuids();
                    resetTrackers(true, true, true);
                    mState = STATE_SYNCING;
                }
            }
            // Rescheduling in RUNNING is skipped because nothing was added and the node has
            // nothing to drive.
            if (mState != STATE_RUNNING)
                scheduleNode(); /* no nested calls please */
        }
    }

    /*
     * Static with a weak reference, so that it does not keep the node alive.
     */
    private static class ScheduleHandler extends Handler
    {
        ScheduleHandler(final MAFCENode aNode)
        {
            // The weak reference keeps a queued message from holding the stopped service in
            // memory.
            mNode = new WeakReference<MAFCENode>(aNode);
        }

        @Override
        public final void handleMessage(final Message aMsg)
        {
            final MAFCENode lNode = mNode.get();
            if (lNode == null)
                return;
            switch (aMsg.what)
            {
                case SCHED_ANNOUNCEMENT:
                    if (lNode.mState != STATE_CREATED && lNode.mState != STATE_STOPPED) {
                        final MAFCEMonitor.MonitorEvent lEvent =
                                lNode.mState != STATE_RUNNING ?
                                MAFCEMonitor.MonitorEvent.Start :
                                MAFCEMonitor.MonitorEvent.BusStable;
                        lNode.mMonitor.dispatch(lNode, lEvent, true);
                    }
                    break;
                case SCHED_NODEDIED:
                    lNode.onNodeDied2((Tracker)aMsg.obj);
                    break;
                case SCHED_MANAGENODE:
                    lNode.manageNode2();
                    break;
                case SCHED_MANAGEINCOMINGMESSAGES:
                    lNode.manageIncomingMessages2();
                    break;
                case SCHED_MANAGEINCOMINGACTIONS:
                    lNode.manageIncomingActions2();
                    break;
                case SCHED_MANAGEINCOMINGACTIONREPLIES:
                    lNode.manageIncomingActionReplies2();
                    break;
                case SCHED_MANAGEACTIONREPLIES:
                    lNode.manageActionReplies2();
                    break;
                default:
                    break;
            }
        }

        private final WeakReference<MAFCENode> mNode;
    }

    private static class NullHandler extends Handler
    {
        NullHandler()
        {
        }

        @Override
        public final void handleMessage(final Message aMsg)
        {
        }
    }

    private class Tracker implements BindCallback, IBinder.DeathRecipient
    {
        Tracker()
        {
        }

        @Override
        public final void onDisconnected()
        {
            onNodeDied2(this);
        }

        @Override
        public final void onConnected(final IBinder aBinder)
        {
            onNodeBound2(this, aBinder);
        }

        @Override
        public final void binderDied()
        {
            SymLog.d("MAFCENode$Tracker", "binderDied()");
            // binderDied() runs on a binder thread, so it only posts to the main-thread scheduler.
            if (!mSched.sendMessage(mSched.obtainMessage(SCHED_NODEDIED, this)))
                SymLog.d("MAFCENode$Tracker", "binderDied() sendMessage()=false");
        }

        @Override
        public final void onBindFailed()
        {
            onNodeFailed2(this);
        }

        private String[] mNid = null;
        private ServiceBinder mConnection = null;
        private Messenger mMessenger = null;
        private boolean mSentHello = false;
        private boolean mSentNode = false;
        private boolean mSentBus = false;
        private Messenger mMessengerDeathTrap = null;
        private boolean mReceivedNode = false;
        private final ArrayList<MAFCEElementAddress> mElementAddresses =
                new ArrayList<MAFCEElementAddress>();
        private final ArrayList<String> mElementLuids = new ArrayList<String>();
        private String[] mReceivedBus = null;
        private boolean mGone = false;
    }

    /**
     * Obtains an MAFCEAttributes object with a name and a revision.
     *
     * @param aName a string that identifies the component type of an element; must not be null.
     * @param aRevision a string identifying a revision; must not be null.
     */
    public static MAFCEAttributes genElementAttributes(final String aName,
                                                       final String aRevision)
    {
        if (aName == null || aRevision == null)
            throw new MAFCEIllegalArgumentException();
        MAFCEAttributes lResult = new MAFCEAttributes();
        lResult.put("maf.ce.name", aName);
        lResult.put("maf.ce.revision", aRevision);
        return lResult;
    }

    /**
     * Obtains an MAFCEAttributes object with a name and a revision.
     *
     * @param aName a string that identifies the component type of an element; must not be null.
     * @param aRevision a value identifying a revision.
     */
    public static MAFCEAttributes genElementAttributes(final String aName,
                                                       final int aRevision)
    {
        return genElementAttributes(aName, String.valueOf(aRevision));
    }

    /**
     * Tells the system to start a MAFCENode service.
     *
     * @param aContext a valid context object.
     * @param aNodeClass a MAFCENode subclass object.
     * @return true if the service was started, false otherwise.
     */
    public static boolean start(final Context aContext, final Class<?> aNodeClass)
    {
        if (aContext == null || aNodeClass == null)
            throw new MAFCEIllegalArgumentException();
        return aContext.startService(new Intent(aContext, aNodeClass)) != null;
    }

    /**
     * Override to be notified on the main thread when the node starts.
     */
    public void onMAFCEStart()
    {
    }

    /**
     * Override to be notified on the main thread when the node stops.
     */
    public void onMAFCEStop()
    {
    }

    /**
     * Override to be notified on the main thread when the bus becomes stable.
     */
    public void onMAFCEBusStable()
    {
    }

    /**
     * (Alert: not a public method.)
     */
    @Override
    public final IBinder onBind(final Intent aIntent)
    {
        SymLog.d("MAFCENode", "onBind()");
        return mMessenger.getBinder();
    }

    /**
     * (Alert: not a public method.)
     */
    @Override
    public final void onCreate()
    {
        SymLog.d("MAFCENode", "onCreate()");
        if (mState != STATE_CREATED)
            return;
        mState = STATE_CHANGING;
        // The node gets a fresh random luid each creation; a subclass name without the
        // MAFCENode_bus_instance form makes makeNid() return null.
        mNid = makeNid(new ComponentName(this, getClass()), MafUtils.generateId());
        mSecurity = new SignatureVerifier(this, "p");
        // The pending intent travels with every message, presumably so receivers can check the
        // sender's package.
        mPendingIntent = PendingIntent.getService(this, 0, new Intent(), 0);
        mMessenger = new Messenger(new MessagingHandler(this));
        mSched = new ScheduleHandler(this);
        final IntentFilter lFilter = new IntentFilter();
        lFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        lFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        lFilter.addDataScheme("package");
        mPackageReceiver = new BroadcastReceiver()
        {
            /**
             * (Alert: not a public method.)
             */
            @Override
            public final void onReceive(final Context aContext, final Intent aIntent)
            {
                onPossibleBusChange2();
            }
        };
        registerReceiver(mPackageReceiver, lFilter);
        requestRefreshBus();
        onMAFCEStart();
        mMonitor.dispatch(this, MAFCEMonitor.MonitorEvent.Start, false);

        // Starting in SYNCING lets the bus settle even when the subclass adds no elements.
        finalizeElements();
    }

    /**
     * (Alert: not a public method.)
     */
    @Override
    public final int onStartCommand(final Intent aIntent,
                                    final int aFlags,
                                    final int aStartId)
    {
        SymLog.d("MAFCENode", "onStartCommand()");
        /*
         * Sticky: the system restarts the service if it gets killed.
         */
        return START_STICKY;
    }

    /**
     * (Alert: not a public method.)
     */
    @Override
    public final boolean onUnbind(final Intent aIntent)
    {
        SymLog.d("MAFCENode", "onUnbind()");
        return false;
    }

    /**
     * (Alert: not a public method.)
     */
    @Override
    public final void onRebind(final Intent aIntent)
    {
        SymLog.d("MAFCENode", "onRebind()");
    }

    /**
     * (Alert: not a public method.)
     */
    @Override
    public final void onDestroy()
    {
        SymLog.d("MAFCENode", "onDestroy()");
        // State is set to STOPPED first so handler callbacks arriving during teardown return
        // early.
        final int lState = mState;
        mState = STATE_STOPPED;
        if (lState == STATE_CREATED || lState == STATE_STOPPED)
            return;
        unregisterReceiver(mPackageReceiver);
        mPendingIntent.cancel();
        mSecurity.unregisterReceiver();
        while (!mTrackers.isEmpty())
            removeTracker2(0);
        while (!mReportCallbacks.isEmpty()) {
            final MAFCEActionCallback lAcb = mReportCallbacks.remove(0);
            final int lType = mReportTypes.remove(0);
            // Queued MSG_REPORT entries are dropped silently; any other queued result, including
            // completions, is replaced by a stop interrupt.
            if (lType != MSG_REPORT)
                lAcb.onMAFCEActionInterruptStop(this);
        }
        while (!mActionCallbacks.isEmpty()) {
            final MAFCEActionCallback lAcb = mActionCallbacks.remove(0);
            lAcb.onMAFCEActionInterruptStop(this);
        }
        // Elements are removed from last to first, and each is told it is removed because the node
        // stops.
        for (int i = mElements.size(); i > 0; ) {
            final MAFCEElement lElement = mElements.remove(--i);
            lElement.onMAFCERemove(this, true);
        }
        onMAFCEStop();
        mMonitor.dispatch(this, MAFCEMonitor.MonitorEvent.Stop, false);
    }

    /**
     * Obtains the addresses of all bus elements that match specified criteria.
     *
     * @return the matching addresses, or null if the bus is not stable.
     */
    public final List<MAFCEElementAddress> getBus(final MAFCEAttributes aCriteria)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (mState != STATE_RUNNING)
            return null;
        // Null criteria match every address on the bus.
        final MAFCEAttributes lCriteria = aCriteria != null ? aCriteria : new MAFCEAttributes();
        final ArrayList<MAFCEElementAddress> lResult = new ArrayList<MAFCEElementAddress>();
        for (final Tracker i: mTrackers) {
    addr:   for (final MAFCEElementAddress lAddress: i.mElementAddresses) {
                /*
                 * For each lAddress.
                 */
                for (Map.Entry<String, String> lEntry: lCriteria.entrySet()) {
                    /*
                     * For each of the requested attributes.
                     */
                    final String lKey = lEntry.getKey();
                    // A criterion key missing from an address excludes it; a null criterion value
                    // matches only a null stored value.
                    if (!lAddress.containsKey(lKey))
                        continue addr;
                    final String lValue1 = lEntry.getValue();
                    final String lValue2 = lAddress.get(lKey);
                    if (lValue1 != null || lValue2 != null) {
                        if (lValue1 == null || lValue2 == null)
                            continue addr;
                        if (!lValue1.equals(lValue2))
                            continue addr;
                    }
                }
                lResult.add(lAddress);
            }
        }
        return lResult;
    }

    /**
     * Obtains the bus address of an element added to this node.
     *
     * @return the address, or null if the bus is not stable or the element is not on this node.
     */
    public final MAFCEElementAddress getElement(final MAFCEElement aElement)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aElement == null)
            throw new MAFCEIllegalArgumentException();
        if (mState != STATE_RUNNING)
            return null;
        final int lIdx = MafUtils.lastIndexOfObject(mElements, aElement);
        if (lIdx < 0)
            return null;
        // The element's luid is always present on our own tracker while RUNNING, since stability
        // requires that tracker.
        final ElementRef lRef = locateLuid(mElementLuids.get(lIdx));
        return mTrackers.get(lRef.mTind).mElementAddresses.get(lRef.mEind);
    }

    /**
     * Obtains attributes of this node.
     */
    public final MAFCEAttributes getNodeAttributes()
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        MAFCEAttributes lResult = new MAFCEAttributes();
        putNidAttributes(mNid, lResult);
        return lResult;
    }

    /**
     * Adds an MAFCEElement subclass object to the bus. Must be called on the main thread.
     *
     * @param aElement an element instance not yet added to this node.
     */
    public final void addElement(final MAFCEElement aElement)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aElement == null || MafUtils.indexOfObject(mElements, aElement) >= 0)
            throw new MAFCEIllegalArgumentException();
        // The first change after a stable or syncing state gives elements new luids and clears all
        // sent and received flags, so peers see a different bus and old addresses stop resolving.
        if (mState != STATE_CHANGING) {
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_CHANGING;
        }
        scheduleNode(); /* no nested calls please */
        /*
         * The element may add further elements from within onMAFCEAdd().
         */
        mAddElementNestLevel.incrementAndGet();
        MAFCEAttributes lAttributes;
        try {
            lAttributes = new MAFCEAttributes(aElement.onMAFCEAdd(this));
        }
        finally {
            mAddElementNestLevel.decrementAndGet();
        }
        // The element is appended only after onMAFCEAdd() returns, so nested additions land before
        // it, and an exception leaves it out of all four parallel lists.
        mElements.add(aElement);
        mElementAttributes.add(lAttributes);
        mElementLuids.add(MafUtils.generateId());
        mElementStableIterations.add(mBusStableIteration);
    }

    /**
     * Finalizes a series of addElement() and removeElement() calls and lets the bus
     * synchronize.
     *
     * @return false if called from within onMAFCEAdd(), true otherwise.
     */
    public final boolean finalizeElements()
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        // A nested call returns false without syncing; the outermost caller is expected to
        // finalize.
        if (mAddElementNestLevel.get() > 0)
            return false;
        // From CHANGING the luids were already regenerated by addElement() or removeElement();
        // otherwise they are regenerated here.
        if (mState != STATE_CHANGING) {
            regenerateLuids();
            resetTrackers(true, true, true);
        }
        mState = STATE_SYNCING;
        scheduleNode();
        return true;
    }

    /**
     * Removes an MAFCEElement from the bus. Must be called on the main thread.
     *
     * @param aElement an element added to this node.
     * @return true if the element existed and was removed; false if it wasn't found.
     */
    public final boolean removeElement(final MAFCEElement aElement)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aElement == null)
            throw new MAFCEIllegalArgumentException();
        if (mState != STATE_CHANGING) {
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_CHANGING;
        }
        scheduleNode(); /* no nested calls please */
        // Removal from a missing element still leaves the node in CHANGING, with luids
        // regenerated.
        final int lIdx = MafUtils.lastIndexOfObject(mElements, aElement);
        if (lIdx < 0)
            return false;
        // The four parallel lists must keep equal length and order, so all are removed at the same
        // index before onMAFCERemove() is called.
        mElementStableIterations.remove(lIdx);
        mElementLuids.remove(lIdx);
        mElementAttributes.remove(lIdx);
        mElements.remove(lIdx).onMAFCERemove(this, false);
        return true;
    }

    /**
     * Sends a message to an element on the bus.
     *
     * @param aMessages is the map of messages to send.
     * @param aSrc is a node's element address, or null
     * @param aDst is a node's element address
     * @return false if the bus is not stable; true otherwise, also when an address is no longer
     * on the bus and the message is dropped.
     */
    public final boolean sendMessage(final MAFCEMessage aMessages,
                                     final MAFCEElementAddress aSrc,
                                     final MAFCEElementAddress aDst)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aMessages == null || aDst == null)
            throw new MAFCEIllegalArgumentException();
        if (mState != STATE_RUNNING)
            return false;
        String lSrcLuid = null;
        if (aSrc != null) {
            final ElementRef lSrc = locateAddress(aSrc);
            // A source that left the bus drops the message but still reports success.
            if (lSrc == null)
                return true; /* can live with this */
            lSrcLuid = mTrackers.get(lSrc.mTind).mElementLuids.get(lSrc.mEind);
        }
        final ElementRef lDst = locateAddress(aDst);
        if (lDst == null)
            return true; /* can live with this */
        final Tracker lTracker = mTrackers.get(lDst.mTind);
        final String lDstLuid = lTracker.mElementLuids.get(lDst.mEind);
        /*
         * Now you can send the messages.
         */
        final Bundle lB = new Bundle();
        lB.putParcelable("p", mPendingIntent);
        lB.putString("l", mNid[NID_LUID]);
        lB.putStringArray("m", flattenMessage(aMessages));
        lB.putString("d", lDstLuid);
        if (lSrcLuid != null)
            lB.putString("s", lSrcLuid);
        final Message lM = Message.obtain(null, MSG_SEND);
        lM.setData(lB);
        try {
            lTracker.mMessenger.send(lM);
        }
        catch (final RemoteException lError) {
            SymLog.d("MAFCENode", "sendMessage() send()=" + lError);
            lTracker.mGone = true;
            // A failed send marks the peer gone and restarts syncing; the message is lost but true
            // is still returned.
            addTracker(lTracker.mNid, true);
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_SYNCING;
            scheduleNode(); /* no nested calls please */
        }
        return true;
    }

    /**
     * Takes an action by using an element on the bus.
     *
     * @param aMessages is the map of messages to send.
     * @param aSrc is a node's element address, or null
     * @param aDst is a node's element address
     * @param aAcb is the receiver of action status notifications; it must not be in use by
     * another pending action of this node.
     * @return false if the bus is not stable; true otherwise, failures being reported to aAcb.
     */
    public final boolean takeAction(final MAFCEMessage aMessages,
                                    final MAFCEElementAddress aSrc,
                                    final MAFCEElementAddress aDst,
                                    final MAFCEActionCallback aAcb)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        // A callback already waiting or already queued for reports may not start another action,
        // since replies are matched to callbacks by identity.
        if (aMessages == null || aDst == null || aAcb == null ||
             MafUtils.containsObject(mActionCallbacks, aAcb) ||
             MafUtils.containsObject(mReportCallbacks, aAcb))
            throw new MAFCEIllegalArgumentException();
        if (mState != STATE_RUNNING)
            return false;
        String lSrcLuid = null;
        if (aSrc != null) {
            final ElementRef lSrc = locateAddress(aSrc);
            // Failures found locally are not reported synchronously; they are queued and delivered
            // later from the scheduler like remote replies.
            if (lSrc == null) {
                mReportCallbacks.add(aAcb);
                mReportTypes.add(REPORT_INTERRUPT_SRC);
                mReportMessages.add(null);
                scheduleActionReplies();
                return true;
            }
            lSrcLuid = mTrackers.get(lSrc.mTind).mElementLuids.get(lSrc.mEind);
        }
        final ElementRef lDst = locateAddress(aDst);
        if (lDst == null) {
            mReportCallbacks.add(aAcb);
            mReportTypes.add(REPORT_INTERRUPT_DST);
            mReportMessages.add(null);
            scheduleActionReplies();
            return true;
        }
        final Tracker lTracker = mTrackers.get(lDst.mTind);
        final String lDstLuid = lTracker.mElementLuids.get(lDst.mEind);
        /*
         * Now you can take the action.
         */
        final String lAcn = MafUtils.generateId();
        final Bundle lB = new Bundle();
        lB.putParcelable("p", mPendingIntent);
        lB.putString("l", mNid[NID_LUID]);
        lB.putStringArray("m", flattenMessage(aMessages));
        lB.putString("d", lDstLuid);
        lB.putString("a", lAcn);
        if (lSrcLuid != null)
            lB.putString("s", lSrcLuid);
        final Message lM = Message.obtain(null, MSG_TAKEACTION);
        lM.setData(lB);
        try {
            lTracker.mMessenger.send(lM);
        }
        catch (final RemoteException lError) {
            SymLog.d("MAFCENode", "takeAction() send()=" + lError);
            lTracker.mGone = true;
            // The failed tracker is marked gone and a placeholder with an empty luid replaces it
            // until the peer says HELLO again.
            addTracker(lTracker.mNid, true); /* I shall not connect again. */
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_SYNCING;
            scheduleNode(); /* no nested calls please */
            mReportCallbacks.add(aAcb);
            mReportTypes.add(REPORT_INTERRUPT_BUS);
            mReportMessages.add(null);
            scheduleActionReplies();
            return true;
        }
        mActionCallbacks.add(aAcb);
        mActionNodeLuids.add(lTracker.mNid[NID_LUID]);
        mActionTokens.add(lAcn);
        return true;
    }

    /**
     * Sends a reply of type aNaok to the node that requested the action at aActionAddress.
     * Any reply but MSG_REPORT ends the action.
     *
     * @param aActionAddress is the address of the action.
     * @param aMessages is the map of messages to send, or null.
     */
    private void replyAction2(final MAFCEActionAddress aActionAddress,
                              final MAFCEMessage aMessages,
                              final int aNaok)
    {
        if (mState != STATE_RUNNING)
            return;
        final int lIdx = MafUtils.indexOfObject(mActionAddresses, aActionAddress);
        if (lIdx < 0)
            return; /* can live with this */
        final String lLid = mActionLuids.get(lIdx);
        final String lAcn = mActionActs.get(lIdx);
        // Any final reply removes the action, so a later complete or interrupt on the same address
        // is silently ignored.
        if (aNaok != MSG_REPORT) {
            mActionAddresses.remove(lIdx);
            mActionLuids.remove(lIdx);
            mActionActs.remove(lIdx);
        }
        // The requester may have left the bus; the reply is then dropped after the action is
        // already removed.
        final Tracker lTracker = findTrackerByLuid(lLid);
        if (lTracker == null)
            return; /* can live with this */
        final Bundle lB = new Bundle();
        lB.putParcelable("p", mPendingIntent);
        lB.putString("l", mNid[NID_LUID]);
        lB.putString("a", lAcn);
        if (aMessages != null)
            lB.putStringArray("m", flattenMessage(aMessages));
        final Message lM = Message.obtain(null, aNaok);
        lM.setData(lB);
        try {
            lTracker.mMessenger.send(lM);
        }
        catch (final RemoteException lError) {
            SymLog.d("MAFCENode", "replyAction() send()=" + lError);
            lTracker.mGone = true;
            addTracker(lTracker.mNid, true); /* I shall not connect again. */
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_SYNCING;
            scheduleNode(); /* no nested calls please */
        }
    }

    /**
     * Sends an intermediate report of an incoming action.
     *
     * @param aActionAddress is the address of the action.
     * @param aMessages is the map of messages to send over to the element that has asked
     * for the action.
     */
    public final void reportAction(final MAFCEActionAddress aActionAddress,
                                   final MAFCEMessage aMessages)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aActionAddress == null || aMessages == null)
            throw new MAFCEIllegalArgumentException();
        replyAction2(aActionAddress, aMessages, MSG_REPORT);
    }

    /**
     * Completes an incoming action successfully.
     *
     * @param aActionAddress is the address of the action.
     * @param aMessages is the map of messages to send over to the element that has asked
     * for the action.
     */
    public final void completeAction(final MAFCEActionAddress aActionAddress,
                                     final MAFCEMessage aMessages)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aActionAddress == null || aMessages == null)
            throw new MAFCEIllegalArgumentException();
        replyAction2(aActionAddress, aMessages, MSG_COMPLETE);
    }

    /**
     * Interrupts an incoming action.
     *
     * @param aActionAddress is the address of the action.
     */
    public final void interruptAction(final MAFCEActionAddress aActionAddress)
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        if (aActionAddress == null)
            throw new MAFCEIllegalArgumentException();
        replyAction2(aActionAddress, null, MSG_INTERRUPT);
    }

    /**
     * Clears the selected sent/received flags of all trackers.
     */
    private void resetTrackers(final boolean aSentNode,
                               final boolean aSentBus,
                               final boolean aReceivedBus)
    {
        for (final Tracker lTracker: mTrackers) {
            if (aSentNode)
                lTracker.mSentNode = false;
            if (aSentBus)
                lTracker.mSentBus = false;
            if (aReceivedBus)
                lTracker.mReceivedBus = null;
        }
    }

    /**
     * Drives the node state machine one step. (Nested calls are not allowed.)
     */
    private void manageNode2()
    {
        SymLog.d("MAFCENode", "onManageNode()");
        if (mState != STATE_CHANGING && mState != STATE_SYNCING)
            return;
        /*
         * Classify the trackers first; the match nearest the start of the list wins.
         */
        int lGoner = -1;
        Tracker lHelloTracker = null;
        Tracker lNodeTracker = null;
        Tracker lBusTracker = null;
        Tracker lUnconnected = null;
        Tracker lChangedMessengerTracker = null;
        Tracker lEmptyMessengerTracker = null;
        Tracker lUnbound = null;
        Tracker lUnreceivedNode = null;
        Tracker lUnreceivedBus = null;
        for (int i = mTrackers.size(); i > 0; ) {
            final Tracker lTracker = mTrackers.get(--i);
            if (lTracker.mGone)
                lGoner = i;
            else {
                if (lTracker.mConnection == null)
                    lUnbound = lTracker;
                else if (lTracker.mMessenger == null)
                    lUnconnected = lTracker;
                else if (!lTracker.mSentHello)
                    lHelloTracker = lTracker;
                else if (mState == STATE_CHANGING)
                    lChangedMessengerTracker = lTracker;
                else if (!lTracker.mSentNode)
                    lNodeTracker = lTracker;
                else if (!lTracker.mSentBus)
                    lBusTracker = lTracker;
            }
            // An empty luid marks a replacement tracker that has not yet received a HELLO from its
            // node; stability waits until one arrives.
            if (lTracker.mNid[NID_LUID].length() <= 0)
                lEmptyMessengerTracker = lTracker;
            if (!lTracker.mReceivedNode)
                lUnreceivedNode = lTracker;
            if (lTracker.mReceivedBus == null)
                lUnreceivedBus = lTracker;
        }
        // No MSG_BUS goes out until every tracker has delivered MSG_NODE, since the signature
        // built from element luids would otherwise be incomplete.
        if (lUnreceivedNode != null)
            lBusTracker = null;
        /*
         * Now do one step of work.
         */
        if (lGoner >= 0) {
            removeTracker2(lGoner);
            scheduleNode(); /* no nested calls please */
        }
        else if (lUnbound != null) {
            lUnbound.mConnection = new ServiceBinder(this, lUnbound.mNid[NID_PACKAGE],
                                                     lUnbound.mNid[NID_CLASS], lUnbound);
            scheduleNode(); /* no nested calls please */
        }
        else if (lHelloTracker != null) {
            lHelloTracker.mSentHello = true;
            final Bundle lB = new Bundle();
            lB.putParcelable("p", mPendingIntent);
            lB.putStringArray("x", mNid);
            final Message lM = Message.obtain(null, MSG_HELLO);
            lM.setData(lB);
            // The reply messenger exists only so the peer can link to its death; messages sent to
            // it are discarded by NullHandler.
            lM.replyTo = new Messenger(new NullHandler());
            try {
                lHelloTracker.mMessenger.send(lM);
            }
            catch (final RemoteException lError) {
                SymLog.d("MAFCENode", "onManageNode() send(MSG_HELLO)=" + lError);
                // On failure the tracker is marked gone and a fresh one with an empty luid is
                // appended in its place, so the peer is rebound from scratch on a later step.
                lHelloTracker.mSentHello = false;
                lHelloTracker.mGone = true;
                addTracker(lHelloTracker.mNid, true); /* I shall not connect again. */
            }
            scheduleNode(); /* no nested calls please */
        }
        else if (lNodeTracker != null) {
            lNodeTracker.mSentNode = true;
            final Bundle lB = new Bundle();
            lB.putParcelable("p", mPendingIntent);
            lB.putString("l", mNid[NID_LUID]);
            lB.putStringArray("n", flattenAttributes());
            final Message lM = Message.obtain(null, MSG_NODE);
            lM.setData(lB);
            try {
                lNodeTracker.mMessenger.send(lM);
            }
            catch (final RemoteException lError) {
                SymLog.d("MAFCENode", "onManageNode() send(MSG_NODE)=" + lError);
                lNodeTracker.mSentNode = false;
                lNodeTracker.mGone = true;
                addTracker(lNodeTracker.mNid, true); /* I shall not connect again. */
            }
            scheduleNode(); /* no nested calls please */
        }
        else if (lBusTracker != null) {
            lBusTracker.mSentBus = true;
            final Bundle lB = new Bundle();
            lB.putParcelable("p", mPendingIntent);
            lB.putString("l", mNid[NID_LUID]);
            lB.putStringArray("b", busSignature());
            final Message lM = Message.obtain(null, MSG_BUS);
            lM.setData(lB);
            try {
                lBusTracker.mMessenger.send(lM);
            }
            catch (final RemoteException lError) {
                SymLog.d("MAFCENode", "onManageNode() send(MSG_BUS)=" + lError);
                lBusTracker.mSentBus = false;
                lBusTracker.mGone = true;
                addTracker(lBusTracker.mNid, true); /* I shall not connect again. */
            }
            scheduleNode(); /* no nested calls please */
        }
        else if (lUnconnected == null && lChangedMessengerTracker == null &&
                  lEmptyMessengerTracker == null && lUnreceivedNode == null &&
                  lUnreceivedBus == null && mRefreshCount.get() == 0 &&
                  findTrackerByNid(mNid) != null) {
            /*
             * The bus is stable when every node reports the same bus signature as ours.
             */
            String[] lBusSignature = busSignature();
            Iterator<Tracker> lIterator = mTrackers.iterator();
            // Any tracker whose last received signature differs from ours voids the match; a null
            // received signature never equals, so every peer must have answered with MSG_BUS.
            while (lBusSignature != null && lIterator.hasNext()) {
                final Tracker i = lIterator.next();
                if (!MafUtils.arraysEqual(i.mReceivedBus, lBusSignature))
                    lBusSignature = null;
            }
            if (lBusSignature != null) {
                mState = STATE_RUNNING;
                /*
                 * Deliver incoming action replies.
                 */
                manageIncomingActionReplies2();
                /*
                 * Drop the actions of the previous bus; interrupt the pending ones.
                 */
                mActionAddresses.clear();
                mActionLuids.clear();
                mActionActs.clear();
                mActionNodeLuids.clear();
                mActionTokens.clear();
                while (!mActionCallbacks.isEmpty()) {
                    mReportCallbacks.add(mActionCallbacks.remove(0));
                    mReportTypes.add(REPORT_INTERRUPT_BUS);
                    mReportMessages.add(null);
                }
                /*
                 * Process enqueued incoming requests.
                 */
                if (!mIncomingMessageLuids.isEmpty())
                    scheduleIncomingMessages();
                if (!mIncomingActionLuids.isEmpty())
                    scheduleIncomingActions();
                if (!mReportCallbacks.isEmpty())
                    scheduleActionReplies();
                // The byte counter wraps after 255 increments; only equality with each element's
                // stored value matters, so wrapping is harmless unless an element misses exactly
                // 256 iterations.
                mBusStableIteration++;
                onMAFCEBusStable();
                mMonitor.dispatch(this, MAFCEMonitor.MonitorEvent.BusStable, false);
                /*
                 * Notify each element not yet notified in this iteration; rescan from the start
                 * after every callback, as it may add or remove elements.
                 */
                while (true) {
                    int i = 0;
                    while (i < mElements.size() &&
                            mBusStableIteration == mElementStableIterations.get(i))
                        i++;
                    if (i >= mElements.size())
                        break;
                    mElementStableIterations.set(i, mBusStableIteration);
                    final MAFCEElement lElement = mElements.get(i);
                    lElement.onMAFCEBusStable(this);
                }
            }
        }
    }

    private void scheduleNode()
    {
        // At most one SCHED_MANAGENODE message is queued at a time, so repeated requests collapse
        // into one step.
        if (!mSched.hasMessages(SCHED_MANAGENODE) &&
             !mSched.sendEmptyMessage(SCHED_MANAGENODE))
            SymLog.d("MAFCENode", "manageNode() sendEmptyMessage()=false");
    }

    /**
     * Delivers the next pending incoming message to its element.
     * (Nested calls are not allowed.)
     */
    private void manageIncomingMessages2()
    {
        SymLog.d("MAFCENode", "onManageIncomingMessages()");
        if (mState != STATE_RUNNING)
            return;
        while (!mIncomingMessageLuids.isEmpty()) {
            final String lTlid = mIncomingMessageLuids.remove(0);
            final String[] lMessages = mIncomingMessageMsgs.remove(0);
            final String lSrc = mIncomingMessageSrcs.remove(0);
            final String lDst = mIncomingMessageDsts.remove(0);
            if (findTrackerByLuid(lTlid) == null)
                continue; /* ignore */
            /*
             * Find out the source address.
             */
            MAFCEElementAddress lSrcAddress = null;
            if (lSrc != null) {
                final ElementRef lSrcRef = locateLuid(lSrc);
                if (lSrcRef != null)
                    lSrcAddress = mTrackers.get(lSrcRef.mTind).mElementAddresses.get(lSrcRef.mEind);
                else
                    continue; /* ignore */
            }
            /*
             * Find out and verify a) the destination address, and b) the destination element.
             */
            final MAFCEElementAddress            lDstAddress;
            MAFCEElement                         lDstElement = null;
            final ElementRef                     lDstRef = locateLuid(lDst);
            if (lDstRef != null)
                lDstAddress = mTrackers.get(lDstRef.mTind).mElementAddresses.get(lDstRef.mEind);
            else
                continue; /* ignore */
            boolean lDstFound = false;
            // The destination must be an element of this node; a luid found on another tracker but
            // not here is skipped.
            for (int i = mElementLuids.size(); !lDstFound && i > 0; ) {
                --i;
                if (mElementLuids.get(i).equals(lDst)) {
                    lDstElement = mElements.get(i);
                    lDstFound = true;
                }
            }
            if (!lDstFound)
                continue;
            /*
             * Deliver, rescheduling the rest of the queue.
             */
            try {
                lDstElement.onMAFCEMessage(this, toMessage(lMessages), lSrcAddress, lDstAddress);
            }
            finally {
                // Only one message is delivered per handler call and the rest are rescheduled,
                // even if the element throws, so a callback cannot starve other handler work.
                if (!mIncomingMessageLuids.isEmpty() && mState == STATE_RUNNING)
                    scheduleIncomingMessages();
            }
            break;
        }
    }

    private void scheduleIncomingMessages()
    {
        if (!mSched.hasMessages(SCHED_MANAGEINCOMINGMESSAGES) &&
             !mSched.sendEmptyMessage(SCHED_MANAGEINCOMINGMESSAGES))
            SymLog.d("MAFCENode", "manageIncomingMessages() sendEmptyMessage()=false");
    }

    /**
     * Delivers the next pending incoming action to its element.
     * (Nested calls are not allowed.)
     */
    private void manageIncomingActions2()
    {
        SymLog.d("MAFCENode", "onManageIncomingActions()");
        if (mState != STATE_RUNNING)
            return;
        while (!mIncomingActionLuids.isEmpty()) {
            final String lTlid = mIncomingActionLuids.remove(0);
            final String[] lMessages = mIncomingActionMsgs.remove(0);
            final String lSrc = mIncomingActionSrcs.remove(0);
            final String lDst = mIncomingActionDsts.remove(0);
            final String lAct = mIncomingActionActs.remove(0);
            final Tracker lTracker = findTrackerByLuid(lTlid);
            if (lTracker == null)
                continue; /* ignore */
            /*
             * Find out and verify a) the source address, and b) the destination address,
             * and finally c) the destination element.
             */
            MAFCEElementAddress lSrcAddress = null;
            if (lSrc != null) {
                final ElementRef lSrcRef = locateLuid(lSrc);
                if (lSrcRef != null)
                    lSrcAddress = mTrackers.get(lSrcRef.mTind).mElementAddresses.get(lSrcRef.mEind);
                else
                    continue;
            }
            final ElementRef     lDstRef = locateLuid(lDst);
            if (lDstRef == null)
                continue;
            final MAFCEElementAddress lDstAddress =
                    mTrackers.get(lDstRef.mTind).mElementAddresses.get(lDstRef.mEind);
            MAFCEElement              lDstElement = null;
            boolean lDstFound = false;
            int lEind;
            for (lEind = mElementLuids.size(); !lDstFound && lEind > 0; ) {
                --lEind;
                if (mElementLuids.get(lEind).equals(lDst)) {
                    lDstElement = mElements.get(lEind);
                    lDstFound = true;
                }
            }
            if (!lDstFound)
                continue;
            /*
             * Deliver, rescheduling the rest of the queue.
             */
            final MAFCEActionAddress lRefAddress = new MAFCEActionAddress();
            putNidAttributes(lTracker.mNid, lRefAddress);
            mActionAddresses.add(lRefAddress);
            mActionLuids.add(lTlid);
            mActionActs.add(lAct);
            try {
                lDstElement.onMAFCEAction(this, toMessage(lMessages), lSrcAddress, lDstAddress,
                                          lRefAddress);
            }
            finally {
                if (!mIncomingActionLuids.isEmpty() && mState == STATE_RUNNING)
                    scheduleIncomingActions();
            }
            break;
        }
    }

    private void scheduleIncomingActions()
    {
        if (!mSched.hasMessages(SCHED_MANAGEINCOMINGACTIONS) &&
             !mSched.sendEmptyMessage(SCHED_MANAGEINCOMINGACTIONS))
            SymLog.d("MAFCENode", "manageIncomingActions() sendEmptyMessage()=false");
    }

    /**
     * Matches incoming action replies with their callbacks and queues the reports.
     * (Nested calls are not allowed.)
     */
    private void manageIncomingActionReplies2()
    {
        SymLog.d("MAFCENode", "onManageIncomingActionReplies()");
        // Replies are accepted in every active state, not only RUNNING, since manageNode2() drains
        // them on the way into RUNNING.
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        while (!mIncomingActionReplyLuids.isEmpty()) {
            final String lTlid = mIncomingActionReplyLuids.remove(0);
            final String[] lMessages = mIncomingActionReplyMsgs.remove(0);
            final String lAct = mIncomingActionReplyActs.remove(0);
            final int lType = mIncomingActionReplyTypes.remove(0);
            final Tracker lTracker = findTrackerByLuid(lTlid);
            if (lTracker == null)
                continue; /* ignore */
            /*
             * Find the matching action, searching from the end; -1 if there is none.
             */
            int lIdx = mActionCallbacks.size();
            // The loop ends with lIdx at -1 when no pending action matches both node luid and
            // token; such replies are dropped.
            while (--lIdx >= 0) {
                if (mActionNodeLuids.get(lIdx).equals(lTlid) &&
                     mActionTokens.get(lIdx).equals(lAct))
                    break;
            }
            if (lIdx >= 0) {
                final MAFCEActionCallback lAcb = mActionCallbacks.get(lIdx);
                // MSG_REPORT leaves the action pending, so further reports and a final reply can
                // follow on the same callback.
                if (lType != MSG_REPORT) {
                    mActionCallbacks.remove(lIdx);
                    mActionNodeLuids.remove(lIdx);
                    mActionTokens.remove(lIdx);
                }
                mReportCallbacks.add(lAcb);
                mReportTypes.add(lType);
                mReportMessages.add(lMessages != null ? toMessage(lMessages) : null);
            }
        }
        if (!mReportCallbacks.isEmpty())
            scheduleActionReplies();
    }

    private void scheduleIncomingActionReplies()
    {
        if (!mSched.hasMessages(SCHED_MANAGEINCOMINGACTIONREPLIES) &&
             !mSched.sendEmptyMessage(SCHED_MANAGEINCOMINGACTIONREPLIES))
            SymLog.d("MAFCENode", "manageIncomingActionReplies() sendEmptyMessage()=false");
    }

    /**
     * Delivers the next queued action report to its callback.
     * (Nested calls are not allowed.)
     */
    private void manageActionReplies2()
    {
        SymLog.d("MAFCENode", "onManageActionReplies()");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        if (mReportCallbacks.isEmpty())
            return;
        final MAFCEActionCallback lAcb = mReportCallbacks.remove(0);
        final MAFCEMessage lMsg = mReportMessages.remove(0);
        final int lType = mReportTypes.remove(0);
        try {
            switch (lType)
            {
                case REPORT_INTERRUPT_BUS:
                    lAcb.onMAFCEActionInterruptBus(this);
                    break;
                case REPORT_INTERRUPT_SRC:
                    lAcb.onMAFCEActionInterruptSrc(this);
                    break;
                case REPORT_INTERRUPT_DST:
                    lAcb.onMAFCEActionInterruptDst(this);
                    break;
                case MSG_REPORT:
                    lAcb.onMAFCEActionReport(this, lMsg);
                    break;
                case MSG_COMPLETE:
                    lAcb.onMAFCEActionComplete(this, lMsg);
                    break;
                case MSG_INTERRUPT:
                    lAcb.onMAFCEActionInterruptElement(this);
                    break;
                default:
                    break;
            }
        }
        finally {
            // One report is delivered per handler call; the rest are rescheduled even if the
            // callback throws.
            if (!mReportCallbacks.isEmpty() && mState != STATE_CREATED && mState != STATE_STOPPED)
                scheduleActionReplies(); /* deliver the rest one at a time */
        }
    }

    private void scheduleActionReplies()
    {
        if (!mSched.hasMessages(SCHED_MANAGEACTIONREPLIES) &&
             !mSched.sendEmptyMessage(SCHED_MANAGEACTIONREPLIES))
            SymLog.d("MAFCENode", "manageActionReplies() sendEmptyMessage()=false");
    }

    /**
     * Checks whether the bus is stable.
     *
     * @return true if the bus is ready for sendMessage() and takeAction(), false if it is
     * changing.
     */
    public final boolean isBusStable()
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            throw new MAFCEIllegalStateException();
        return mState == STATE_RUNNING;
    }

    /**
     * Checks whether the node is created and not yet stopped.
     *
     * @return true if ready for the node method calls, false otherwise.
     */
    public final boolean isReady()
    {
        if (!isMainThread())
            throw new MAFCEIllegalThreadException();
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return false;
        return true;
    }

    /**
     * Checks whether the current thread is the main thread.
     */
    private boolean isMainThread()
    {
        final long lMain = getMainLooper().getThread().getId();
        final long lCurrent = Thread.currentThread().getId();
        return lMain == lCurrent;
    }

    /**
     * Handles a HELLO message.
     */
    private void handleHelloMessage(/* in */ final String[] aNid,
                                    /* in, nb */  final Messenger aReplyTo)
    {
        SymLog.d("MAFCENode", "onMessageHello()");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        // Missing arguments from a trusted peer throw rather than being ignored.
        if (aReplyTo == null || aNid == null || aNid[NID_LUID].length() <= 0)
            throw new RuntimeException("MSG_HELLO protocol violation: arguments");
        SymLog.d("MAFCENode", "onMessageHello() aNid[NID_LUID]=" + aNid[NID_LUID] +
                      " aNid[NID_FLAT]=" + aNid[NID_FLAT]);
        final Tracker lTracker = findTrackerByNid(aNid);
        if (lTracker != null) {
            SymLog.d("MAFCENode", "onMessageHello() known node");
            /*
             * A known node may introduce itself only once.
             */
            if (lTracker.mNid[NID_LUID].length() > 0 || lTracker.mMessengerDeathTrap != null) {
                final ArrayList<String> lMessage = new ArrayList<String>();
                lMessage.add("aNid[NID_LUID]=" + aNid[NID_LUID]);
                lMessage.add("aNid[NID_FLAT]=" + aNid[NID_FLAT]);
                lMessage.add("aTracker.mNid[NID_LUID]=" + lTracker.mNid[NID_LUID]);
                lMessage.add("aTracker.mNid[NID_FLAT]=" + lTracker.mNid[NID_FLAT]);
                throw new RuntimeException("MSG_HELLO protocol violation: reintroduction." +
                                            lMessage + dumpNode(new ArrayList<String>(), "\n"));
            }
            // The peer's full identifier, including its real luid, replaces the placeholder so
            // messages from it can now be found by luid.
            lTracker.mNid = MafUtils.copyArray(aNid);
            lTracker.mMessengerDeathTrap = aReplyTo;
            try {
                aReplyTo.getBinder().linkToDeath(lTracker, 0);
            }
            catch (final RemoteException lError) {
                SymLog.d("MAFCENode", "onMessageHello() known linkToDeath()=" + lError);
                lTracker.mMessengerDeathTrap = null;
                lTracker.mGone = true;
                addTracker(lTracker.mNid, true);
                regenerateLuids();
                resetTrackers(true, true, true);
                scheduleNode(); /* no nested calls please */
                return;
            }
            /*
             * A known node is only introduced before the bus gets stable.
             */
            if (mState != STATE_CHANGING && mState != STATE_SYNCING)
                throw new RuntimeException("Incorrect conclusion about our state");
        }
        else {
            SymLog.d("MAFCENode", "onMessageHello() unknown node");
            final Tracker lNewTracker = addTracker(aNid, false);
            lNewTracker.mMessengerDeathTrap = aReplyTo;
            try {
                aReplyTo.getBinder().linkToDeath(lNewTracker, 0);
            }
            catch (final RemoteException lError) {
                SymLog.d("MAFCENode", "onMessageHello() unknown linkToDeath()=" + lError);
                lNewTracker.mMessengerDeathTrap = null;
                lNewTracker.mGone = true;
                addTracker(lNewTracker.mNid, true); /* I shall not connect again. */
                regenerateLuids();
                resetTrackers(true, true, true);
                if (mState == STATE_RUNNING)
                    mState = STATE_SYNCING;
                scheduleNode(); /* no nested calls please */
                return;
            }
            // A new peer while changing or syncing only needs signatures resent; while running it
            // starts a full resync with fresh luids.
            if (mState != STATE_RUNNING)
                resetTrackers(false, true, false);
            else {
                regenerateLuids();
                resetTrackers(true, true, true);
                mState = STATE_SYNCING;
            }
        }
        scheduleNode();
    }

    /**
     * Handles a NODE message.
     */
    private void handleNodeMessage(/* in */ final String aLuid,
                                   /* in */ final String[] aAddresses)
    {
        SymLog.d("MAFCENode", "onMessageNode(aLuid=" + aLuid + ")");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        final Tracker lTracker = findTrackerByLuid(aLuid);
        if (lTracker == null)
            return;
        if (mState == STATE_RUNNING) {
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_SYNCING;
        }
        lTracker.mReceivedNode = true;
        lTracker.mElementAddresses.clear();
        lTracker.mElementLuids.clear();
        /*
         * Each element: its luid, the attribute count, then the attribute key/value pairs.
         */
        int lIdx = 0;
        // Layout per element: luid, attribute count as a decimal string, then count key/value
        // pairs. Example: {"e1","1","k","v"} gives one element e1 with k=v. A short or non-numeric
        // array throws out of the handler.
        while (lIdx < aAddresses.length) {
            lTracker.mElementLuids.add(aAddresses[lIdx++]);
            final MAFCEElementAddress lAddress = new MAFCEElementAddress();
            for (int j = Integer.parseInt(aAddresses[lIdx++]); j > 0; --j) {
                final String lKey = aAddresses[lIdx++];
                lAddress.put(lKey, aAddresses[lIdx++]);
            }
            // Node identifier attributes are added after the peer's own attributes and overwrite
            // any keys of the same name.
            putNidAttributes(lTracker.mNid, lAddress);
            lTracker.mElementAddresses.add(lAddress);
        }
        // New element data invalidates the signature this peer sent before, and our own signature
        // changed too, so MSG_BUS goes to every tracker again.
        lTracker.mReceivedBus = null;
        resetTrackers(false, true, false);
        scheduleNode(); /* no nested calls please */
    }

    /**
     * Handles the BUS message.
     */
    private void handleBusMessage(/* in */  final String aSlid,
                                  /* in */ final String[] aSignature)
    {
        SymLog.d("MAFCENode", "onMessageBus(aLuid=" + aSlid + ")");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        final Tracker lTracker = findTrackerByLuid(aSlid);
        if (lTracker == null)
            return;
        // While running any incoming signature means a peer has changed, so a resync is started
        // instead of storing it.
        if (mState != STATE_RUNNING)
            lTracker.mReceivedBus = aSignature;
        else {
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_SYNCING;
        }
        scheduleNode(); /* no nested calls please */
    }

    /**
     * Handles the SEND message.
     */
    private void handleSendMessage(/* in */  final String aSlid,
                                   /* in */ final String[] aMessages,
                                   /* in */  final String aSrc,
                                   /* in */  final String aDlid)
    {
        SymLog.d("MAFCENode", "onMessageSend(aLuid=" + aSlid + " aDst=" + aDlid + ")");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        /*
         * Queue it; it is validated on delivery.
         */
        mIncomingMessageLuids.add(aSlid);
        // Incoming sends and actions are queued even while syncing; they are checked against the
        // bus only when delivered in RUNNING, and dropped if sender or addresses are gone by then.
        mIncomingMessageMsgs.add(aMessages);
        mIncomingMessageSrcs.add(aSrc);
        mIncomingMessageDsts.add(aDlid);
        if (mState == STATE_RUNNING)
            scheduleIncomingMessages();
    }

    /**
     * Handles the TAKE_ACTION message.
     */
    private void handleTakeActionMessage(/* in */  final String aSlid,
                                         /* in */ final String[] aMessages,
                                         /* in */  final String aSrc,
                                         /* in */  final String aDlid,
                                         /* in */  final String aActionName)
    {
        SymLog.d("MAFCENode", "onMessageTakeAction(aLuid=" + aSlid + " aDst=" + aDlid +
                      " aAct=" + aActionName + ")");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        /*
         * Queue it; it is validated on delivery.
         */
        mIncomingActionLuids.add(aSlid);
        mIncomingActionMsgs.add(aMessages);
        mIncomingActionSrcs.add(aSrc);
        mIncomingActionDsts.add(aDlid);
        mIncomingActionActs.add(aActionName);
        if (mState == STATE_RUNNING)
            scheduleIncomingActions();
    }

    /**
     * Handles action replies; the message type is the reply type.
     */
    private void handleReplyActionMessage(/* in */  final String aSlid,
                                          /* in */ final String[] aMessages,
                                          /* in */  final String aActionName,
                                          /* in */      final int aNaok)
    {
        SymLog.d("MAFCENode", "onMessageReplyAction(aLuid=" + aSlid + " aAct=" + aActionName +
                      " aType=" + aNaok + ")");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        mIncomingActionReplyLuids.add(aSlid);
        mIncomingActionReplyMsgs.add(aMessages);
        mIncomingActionReplyActs.add(aActionName);
        mIncomingActionReplyTypes.add(aNaok);
        scheduleIncomingActionReplies();
    }

    /**
     * Requests the node's current state to be announced to the monitor.
     */
    final void requestAnnouncement2()
    {
        // Unlike the other schedulers this one does not check for a queued message, so each
        // request posts one.
        if (!mSched.sendEmptyMessage(SCHED_ANNOUNCEMENT))
            SymLog.d("MAFCENode", "requestAnnouncement() sendEmptyMessage()=false");
    }

    /**
     * Handles a bind service response.
     */
    private void onNodeBound2(/* in */         final Tracker aTracker,
                              /* in, nb */ final IBinder aBinder)
    {
        SymLog.d("MAFCENode", "onNodeBound()");
        if (mState != STATE_CHANGING && mState != STATE_SYNCING)
            return;
        // A bind result for a tracker already given up is ignored, and no step is scheduled.
        if (aTracker.mGone)
            return; /* without rescheduling */
        aTracker.mMessenger = new Messenger(aBinder);
        scheduleNode(); /* no nested calls please */
    }

    /**
     * Handles a death notification of a node.
     */
    private void onNodeDied2(/* in */ final Tracker aTracker)
    {
        SymLog.d("MAFCENode", "onNodeDied()");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        if (aTracker.mGone)
            return; /* without rescheduling */
        aTracker.mGone = true;
        // A dead peer is replaced by an empty-luid tracker so its restarted service can rejoin.
        addTracker(aTracker.mNid, true); /* I shall not connect again. */
        if (mState != STATE_RUNNING)
            resetTrackers(false, true, false);
        else {
            regenerateLuids();
            resetTrackers(true, true, true);
            mState = STATE_SYNCING;
        }
        scheduleNode(); /* no nested calls please */
    }

    /**
     * Handles a negative bind service response.
     */
    private void onNodeFailed2(/* in */ final Tracker aTracker)
    {
        SymLog.d("MAFCENode", "onNodeFailed()");
        if (mState != STATE_CHANGING && mState != STATE_SYNCING)
            return;
        if (aTracker.mGone)
            return; /* without rescheduling */
        // A failed bind is only marked; the next step removes the tracker without a replacement.
        aTracker.mGone = true;
        scheduleNode(); /* no nested calls please */
    }

    /**
     * Handles a possible node set change notification.
     */
    private void onPossibleBusChange2()
    {
        SymLog.d("MAFCENode", "onPossibleBusChange()");
        if (mState == STATE_CREATED || mState == STATE_STOPPED)
            return;
        requestRefreshBus(); /* no nested calls please */
    }

    /**
     * Gives all elements of this node new local ids.
     */
    private void regenerateLuids()
    {
        // Every element gets a new luid, so addresses known from the previous bus no longer
        // resolve.
        for (int i = mElementLuids.size(); i > 0; --i)
            mElementLuids.set(i - 1, MafUtils.generateId());
    }

    /**
     * Finds a live tracker by its node's local id.
     */
    private Tracker findTrackerByLuid(/* in */ final String aLuid)
    {
        for (final Tracker lTracker: mTrackers) {
            // Gone trackers are skipped, so a node that died is never found by its old luid.
            if (!lTracker.mGone && lTracker.mNid[NID_LUID].equals(aLuid))
                return lTracker;
        }
        return null;
    }

    /**
     * Finds a live tracker by its node's flattened component name.
     */
    private Tracker findTrackerByNid(/* in */ final String[] aNid)
    {
        for (final Tracker lTracker: mTrackers) {
            // Identity by flattened component means one tracker per service; the luid is not
            // compared.
            if (!lTracker.mGone && lTracker.mNid[NID_FLAT].equals(aNid[NID_FLAT]))
                return lTracker;
        }
        return null;
    }

    /**
     * Support function. Locates an element by its local ID.
     *
     * @return the tracker and element indexes, or null if not found.
     */
    private ElementRef locateLuid(/* in */ final String aLuid)
    {
        // Lookups go from the last tracker so a replacement appended later is preferred.
        for (int i = mTrackers.size(); i > 0; ) {
            --i;
            final Tracker lTracker = mTrackers.get(i);
            if (lTracker.mGone)
                continue;
            final int lIdx = lTracker.mElementLuids.indexOf(aLuid);
            if (lIdx >= 0)
                return new ElementRef(i, lIdx);
        }
        return null;
    }

    /**
     * Support function. Locates an element by its address.
     *
     * @return the tracker and element indexes, or null if not found.
     */
    private ElementRef locateAddress(/* in */ final MAFCEElementAddress aAddress)
    {
        for (int i = mTrackers.size(); i > 0; ) {
            --i;
            final Tracker lTracker = mTrackers.get(i);
            if (lTracker.mGone)
                continue;
            final int lIdx = MafUtils.indexOfObject(lTracker.mElementAddresses, aAddress);
            if (lIdx >= 0)
                return new ElementRef(i, lIdx);
        }
        return null;
    }

    /**
     * Support function. Invalidates a tracker, releases its connections and removes it.
     *
     * @param aTind is the index of a valid tracker entry.
     */
    private void removeTracker2(final int aTind)
    {
        // The tracker is marked gone first so callbacks already queued for it return early.
        final Tracker lTracker = mTrackers.get(aTind);
        lTracker.mGone = true;
        if (lTracker.mMessengerDeathTrap != null) {
            try {
                lTracker.mMessengerDeathTrap.getBinder().unlinkToDeath(lTracker, 0);
            }
            catch (final NoSuchElementException lError) {
                SymLog.d("MAFCENode", "removeTracker() unlinkToDeath()=" + lError);
            }
            lTracker.mMessengerDeathTrap = null;
        }
        if (lTracker.mConnection != null) {
            lTracker.mConnection.destroy2();
            lTracker.mConnection = null;
        }
        mTrackers.remove(aTind);
    }

    /**
     * Support function. Adds a tracker to the end of the tracker list.
     *
     * @param aNid is the peer node identifier.
     * @param aGone if true, the new tracker gets an empty local id.
     * @return the new tracker.
     */
    private Tracker addTracker(/* in */   final String[] aNid,
                               /* in */ final boolean aGone)
    {
        final String[] lNid = MafUtils.copyArray(aNid);
        // An empty luid marks a tracker waiting for its peer's HELLO; it matches no luid lookup
        // and blocks stability.
        if (aGone)
            lNid[NID_LUID] = "";
        final Tracker lResult = new Tracker();
        lResult.mNid = lNid;
        mTrackers.add(lResult);
        return lResult;
    }

    /**
     * Support function. Computes the bus signature: the sorted node and element local ids,
     * followed by their CRC32.
     *
     * @return the bus signature
     */
    private String[] busSignature()
    {
        final ArrayList<String> lResult = new ArrayList<String>();
        final CRC32 lCrc = new CRC32();
        // Trackers are sorted by luid and element luids by string order so every node builds the
        // same signature from the same bus, regardless of list order.
        final ArrayList<Tracker> lTrackers = new ArrayList<Tracker>(mTrackers);
        Collections.sort(lTrackers, new Comparator<Tracker>() {
            @Override
            public final int compare(final Tracker aT1, final Tracker aT2)
            {
                return aT1.mNid[0].compareTo(aT2.mNid[0]);
            }
        });
        for (final Tracker i: lTrackers) {
            lResult.add(i.mNid[NID_LUID]);
            lCrc.update(i.mNid[NID_LUID].getBytes());
            final ArrayList<String> lLuids = new ArrayList<String>(i.mElementLuids);
            Collections.sort(lLuids, new Comparator<String>() {
                @Override
                public final int compare(final String aT1, final String aT2)
                {
                    return aT1.compareTo(aT2);
                }
            });
            final int lCount = lLuids.size();
            lResult.add(String.valueOf(lCount));
            // CRC32.update(int) folds in only the low byte of the count, so counts differing by
            // 256 add the same byte; the count string itself still goes into the signature.
            lCrc.update(lCount);
            // Element luids are added from the end of the sorted list, so they appear in
            // descending order; every node does the same, so signatures still match.
            for (int j = lCount; j > 0; ) {
                --j;
                final String lJ = lLuids.get(j);
                lResult.add(lJ);
                lCrc.update(lJ.getBytes());
            }
        }
        // The CRC goes last, as an unsigned decimal between 0 and 4294967295.
        lResult.add(String.valueOf(lCrc.getValue()));
        return lResult.toArray(new String[0]);
    }

    /**
     * Support function. Starts a bus refresh, or marks one as pending if it is running.
     */
    private void requestRefreshBus()
    {
        // The count is one for the single running task, two if one repeat is pending; a third
        // request is folded back to two. Example: three calls in a row run one task and leave one
        // repeat.
        final int lCount = mRefreshCount.incrementAndGet();
        if (lCount == 1)
            new RefreshBusTask().execute(this, mNid[NID_BUS]);
        /*
         * One pending repeat is enough.
         */
        if (lCount > 2)
            mRefreshCount.decrementAndGet();
    }

    /**
     * Puts the node identifier attributes into an element's attributes.
     */
    private static void putNidAttributes(final String[] aNid,
                                         /* in, out */
                                         final MAFCEAttributes aAttributes)
    {
        aAttributes.put("maf.ce.flat", aNid[NID_FLAT]);
        aAttributes.put("maf.ce.package", aNid[NID_PACKAGE]);
        aAttributes.put("maf.ce.class", aNid[NID_CLASS]);
        aAttributes.put("maf.ce.bus", aNid[NID_BUS]);
        aAttributes.put("maf.ce.instance", aNid[NID_INSTANCE]);
    }

    /**
     * Flattens an MAFCEMessage object for transmission.
     */
    private static String[] flattenMessage(/* in */ final MAFCEMessage aMsg)
    {
        final ArrayList<String> lResult = new ArrayList<String>();
        for (final Map.Entry<String, String> i: aMsg.entrySet()) {
            final String lKey = i.getKey();
            lResult.add(lKey);
            final String lValue = i.getValue();
            lResult.add(lValue);
        }
        return lResult.toArray(new String[0]);
    }

    /**
     * Flattens the local ids and attributes of this node's elements for MSG_NODE.
     */
    private String[] flattenAttributes()
    {
        final ArrayList<String> lResult = new ArrayList<String>();
        for (int i = mElementLuids.size(); i > 0; ) {
            --i;
            lResult.add(mElementLuids.get(i));
            final MAFCEAttributes lAttributes = mElementAttributes.get(i);
            lResult.add(String.valueOf(lAttributes.size()));
            for (final Map.Entry<String, String> lAttr: lAttributes.entrySet()) {
                final String lKey = lAttr.getKey();
                lResult.add(lKey);
                final String lValue = lAttr.getValue();
                lResult.add(lValue);
            }
        }
        return lResult.toArray(new String[0]);
    }

    /**
     * Creates an MAFCEMessage object from a flattened key/value array.
     */
    private static MAFCEMessage toMessage(/* in, nb */
                                          final String[] aMsg)
    {
        final MAFCEMessage lResult = new MAFCEMessage();
        // The array holds alternating keys and values; an odd length throws.
        for (int i = 0; i < aMsg.length; ) {
            final String lKey = aMsg[i++];
            lResult.put(lKey, aMsg[i++]);
        }
        return lResult;
    }

    /**
     * Creates a NID structure from its parts.
     */
    private static String[] makeNid(/* in */ final ComponentName aComponent,
                                    /* in */ final String aLuid)
    {
        // Only the part after the last dot counts. Example: MAFCENode_main_1 gives bus "main" and
        // instance "1"; a name with more or fewer underscores, or an empty part, gives null.
        final String lClassName = aComponent.getShortClassName();
        final int lDot = lClassName.lastIndexOf(".");
        if (lDot < 0)
            return null;
        final String[] lSpliced = lClassName.substring(lDot + 1).split("_");
        // Result order follows the NID_* indexes: luid, flattened component, package, class, bus,
        // instance.
        final String[] lResult = lSpliced.length == 3 && lSpliced[0].equals("MAFCENode") &&
             lSpliced[1].length() > 0 && lSpliced[2].length() > 0 ? new String[] {
                aLuid, aComponent.flattenToString(), aComponent.getPackageName(),
                aComponent.getClassName(), lSpliced[1], lSpliced[2] } : null;
        return lResult;
    }

    /**
     * Appends a dump of the node state to aDump.
     */
    private ArrayList<String> dumpNode(final ArrayList<String> aDump, final String aPrefix)
    {
        dumpObject(aDump, aPrefix + ".mMonitor", mMonitor);
        dumpState(aDump, aPrefix + ".mState", mState);
        dumpNid(aDump, aPrefix + ".mNid", mNid);
        final int lElements = mElements.size();
        final int lAttributes = mElementAttributes.size();
        final int lLuids = mElementLuids.size();
        final int lIterations = mElementStableIterations.size();
        // The lists should be equal in length; the dump uses the largest and marks missing
        // entries.
        int lMax = Math.max(Math.max(lElements, lAttributes), Math.max(lLuids, lIterations));
        aDump.add(aPrefix + ".mElement* max items=" + lMax);
        for (int i = 0; i < lMax; i++) {
            final String lInterface = aPrefix + ".mElementInterfaces[" + i + "]";
            if (i >= lElements)
                aDump.add(lInterface + " is missing");
            else
                dumpObject(aDump, lInterface, mElements.get(i));
            final String lLuid = aPrefix + ".mElementLuids[" + i + "]";
            if (i >= lLuids)
                aDump.add(lLuid + " is missing");
            else
                dumpString(aDump, lLuid, mElementLuids.get(i));
            final String lIteration = aPrefix + ".mElementBusStableIterations[" + i + "]";
            if (i >= lIterations)
                aDump.add(lIteration + " is missing");
            else if (mElementStableIterations.get(i) == null)
                aDump.add(lIteration + " is null");
            else
                aDump.add(lIteration + "=" + (int) mElementStableIterations.get(i).byteValue());
            final String lAttribute = aPrefix + ".mElementAttributes[" + i + "]";
            if (i >= lAttributes)
                aDump.add(lAttribute + " is missing");
            else
                dumpMap(aDump, lAttribute, mElementAttributes.get(i));
        }
        aDump.add(aPrefix + ".mBusStableIteration=" + (int) mBusStableIteration);

        final int lMsgLuids = mIncomingMessageLuids.size();
        final int lMsgMsgs = mIncomingMessageMsgs.size();
        final int lMsgSrcs = mIncomingMessageSrcs.size();
        final int lMsgDsts = mIncomingMessageDsts.size();
        lMax = Math.max(Math.max(lMsgLuids, lMsgMsgs), Math.max(lMsgSrcs, lMsgDsts));
        aDump.add(aPrefix + ".mIncomingMessage* max items=" + lMax);
        for (int i = 0; i < lMax; i++) {
            final String lLuid = aPrefix + ".mIncomingMessageLuids[" + i + "]";
            if (i >= lMsgLuids)
                aDump.add(lLuid + " is missing");
            else
                dumpString(aDump, lLuid, mIncomingMessageLuids.get(i));
            final String lSrc = aPrefix + ".mIncomingMessageSrcs[" + i + "]";
            if (i >= lMsgSrcs)
                aDump.add(lSrc + " is missing");
            else
                dumpString(aDump, lSrc, mIncomingMessageSrcs.get(i));
            final String lDst = aPrefix + ".mIncomingMessageDsts[" + i + "]";
            if (i >= lMsgDsts)
                aDump.add(lDst + " is missing");
            else
                dumpString(aDump, lDst, mIncomingMessageDsts.get(i));
            final String lMsg = aPrefix + ".mIncomingMessageMsgs[" + i + "]";
            if (i >= lMsgMsgs)
                aDump.add(lMsg + " is missing");
            else
                dumpArray(aDump, lMsg, mIncomingMessageMsgs.get(i));
        }

        final int lActLuids = mIncomingActionLuids.size();
        final int lActMsgs = mIncomingActionMsgs.size();
        final int lActSrcs = mIncomingActionSrcs.size();
        final int lActDsts = mIncomingActionDsts.size();
        final int lActActs = mIncomingActionActs.size();
        lMax = Math.max(Math.max(Math.max(lActLuids, lActMsgs), Math.max(lActSrcs, lActDsts)),
                        lActActs);
        aDump.add(aPrefix + ".mIncomingAction* max items=" + lMax);
        for (int i = 0; i < lMax; i++) {
            final String lLuid = aPrefix + ".mIncomingActionLuids[" + i + "]";
            if (i >= lActLuids)
                aDump.add(lLuid + " is missing");
            else
                dumpString(aDump, lLuid, mIncomingActionLuids.get(i));
            final String lSrc = aPrefix + ".mIncomingActionSrcs[" + i + "]";
            if (i >= lActSrcs)
                aDump.add(lSrc + " is missing");
            else
                dumpString(aDump, lSrc, mIncomingActionSrcs.get(i));
            final String lDst = aPrefix + ".mIncomingActionDsts[" + i + "]";
            if (i >= lActDsts)
                aDump.add(lDst + " is missing");
            else
                dumpString(aDump, lDst, mIncomingActionDsts.get(i));
            final String lAct = aPrefix + ".mIncomingActionActs[" + i + "]";
            if (i >= lActActs)
                aDump.add(lAct + " is missing");
            else
                dumpString(aDump, lAct, mIncomingActionActs.get(i));
            final String lMsg = aPrefix + ".mIncomingActionMsgs[" + i + "]";
            if (i >= lActMsgs)
                aDump.add(lMsg + " is missing");
            else
                dumpArray(aDump, lMsg, mIncomingActionMsgs.get(i));
        }

        final int lReplyLuids = mIncomingActionReplyLuids.size();
        final int lReplyMsgs = mIncomingActionReplyMsgs.size();
        final int lReplyActs = mIncomingActionReplyActs.size();
        final int lReplyTypes = mIncomingActionReplyTypes.size();
        lMax = Math.max(Math.max(lReplyLuids, lReplyMsgs), Math.max(lReplyActs, lReplyTypes));
        aDump.add(aPrefix + ".mIncomingActionReply* max items=" + lMax);
        for (int i = 0; i < lMax; i++) {
            final String lLuid = aPrefix + ".mIncomingActionReplyLuids[" + i + "]";
            if (i >= lReplyLuids)
                aDump.add(lLuid + " is missing");
            else
                dumpString(aDump, lLuid, mIncomingActionReplyLuids.get(i));
            final String lAct = aPrefix + ".mIncomingActionReplyActs[" + i + "]";
            if (i >= lReplyActs)
                aDump.add(lAct + " is missing");
            else
                dumpString(aDump, lAct, mIncomingActionReplyActs.get(i));
            final String lType = aPrefix + ".mIncomingActionReplyTypes[" + i + "]";
            if (i >= lReplyTypes)
                aDump.add(lType + " is missing");
            else if (mIncomingActionReplyTypes.get(i) == null)
                aDump.add(lType + " is null");
            else
                aDump.add(lType + "=" + mIncomingActionReplyTypes.get(i).intValue());
            final String lMsg = aPrefix + ".mIncomingActionReplyMsgs[" + i + "]";
            if (i >= lReplyMsgs)
                aDump.add(lMsg + " is missing");
            else
                dumpArray(aDump, lMsg, mIncomingActionReplyMsgs.get(i));
        }

        if (mTrackers == null)
            aDump.add(aPrefix + ".mTrackers is null");
        else {
            aDump.add(aPrefix + ".mTrackers items=" + mTrackers.size());
            for (int i = 0; i < mTrackers.size(); i++)
                dumpTracker(aDump, aPrefix + ".mTrackers[" + i + "]", mTrackers.get(i));
        }
        dumpObject(aDump, aPrefix + ".mSecurity", mSecurity);
        dumpObject(aDump, aPrefix + ".mPendingIntent", mPendingIntent);
        dumpObject(aDump, aPrefix + ".mMessenger", mMessenger);
        dumpObject(aDump, aPrefix + ".mSchedulingHandler", mSched);
        if (mSched != null) {
            final String lHas = aPrefix + ".mSchedulingHandler.hasMessages(";
            aDump.add(lHas + "SCHED_ANNOUNCEMENT)=" + mSched.hasMessages(SCHED_ANNOUNCEMENT));
            aDump.add(lHas + "SCHED_NODEDIED)=" + mSched.hasMessages(SCHED_NODEDIED));
            aDump.add(lHas + "SCHED_MANAGENODE)=" + mSched.hasMessages(SCHED_MANAGENODE));
            aDump.add(lHas + "SCHED_MANAGEINCOMINGMESSAGES)=" +
                      mSched.hasMessages(SCHED_MANAGEINCOMINGMESSAGES));
            aDump.add(lHas + "SCHED_MANAGEINCOMINGACTIONS)=" +
                      mSched.hasMessages(SCHED_MANAGEINCOMINGACTIONS));
            aDump.add(lHas + "SCHED_MANAGEINCOMINGACTIONREPLIES)=" +
                      mSched.hasMessages(SCHED_MANAGEINCOMINGACTIONREPLIES));
            aDump.add(lHas + "SCHED_MANAGEACTIONREPLIES)=" +
                      mSched.hasMessages(SCHED_MANAGEACTIONREPLIES));
        }
        dumpObject(aDump, aPrefix + ".mBroadcastReceiver", mPackageReceiver);
        dumpObject(aDump, aPrefix + ".mRefreshBusCounter", mRefreshCount);
        if (mRefreshCount != null)
            aDump.add(aPrefix + ".mRefreshBusCounter.get()=" + mRefreshCount.get());
        dumpObject(aDump, aPrefix + ".mAddElementNestLevel", mAddElementNestLevel);
        if (mAddElementNestLevel != null)
            aDump.add(aPrefix + ".mAddElementNestLevel.get()=" + mAddElementNestLevel.get());
        return aDump;
    }

    private static ArrayList<String> dumpArray(final ArrayList<String> aDump,
                                               final String aPrefix,
                                               final String[] aArray)
    {
        if (aArray == null)
            aDump.add(aPrefix + " is null");
        else {
            aDump.add(aPrefix + " items=" + aArray.length);
            for (int i = 0; i < aArray.length; i++)
                aDump.add(aPrefix + "[" + i + "]" +
                          (aArray[i] == null ? " is null" : "=" + aArray[i]));
        }
        return aDump;
    }

    private static ArrayList<String> dumpMap(final ArrayList<String> aDump,
                                             final String aPrefix,
                                             final HashMap<String, String> aMap)
    {
        if (aMap == null)
            aDump.add(aPrefix + " is null");
        else {
            aDump.add(aPrefix + " items=" + aMap.size());
            for (final Map.Entry<String, String> lEntry: aMap.entrySet()) {
                String lKey = lEntry.getKey();
                final String lValue = lEntry.getValue();
                if (lKey == null)
                    lKey = "null";
                aDump.add(aPrefix + "[" + lKey + "]" +
                          (lValue == null ? " is null" : "=" + lValue));
            }
        }
        return aDump;
    }

    private static ArrayList<String> dumpNid(final ArrayList<String> aDump,
                                             final String aPrefix,
                                             final String[] aNid)
    {
        if (aNid == null)
            aDump.add(aPrefix + " is null");
        else {
            aDump.add(aPrefix + " items=" + aNid.length);
            for (int i = 0; i < aNid.length; i++) {
                final String lName;
                switch (i)
                {
                    case NID_LUID:
                        lName = "NID_LUID";
                        break;
                    case NID_FLAT:
                        lName = "NID_FLAT";
                        break;
                    case NID_PACKAGE:
                        lName = "NID_PACKAGE";
                        break;
                    case NID_CLASS:
                        lName = "NID_CLASS";
                        break;
                    case NID_BUS:
                        lName = "NID_BUS";
                        break;
                    case NID_INSTANCE:
                        lName = "NID_INSTANCE";
                        break;
                    default:
                        lName = String.valueOf(i);
                        break;
                }
                aDump.add(aPrefix + "[" + lName + "]" +
                          (aNid[i] == null ? " is null" : "=" + aNid[i]));
            }
        }
        return aDump;
    }

    private static ArrayList<String> dumpObject(final ArrayList<String> aDump,
                                                final String aPrefix,
                                                final Object aObject)
    {
        aDump.add(aPrefix + (aObject == null ? " is null" : " is good"));
        return aDump;
    }

    private static ArrayList<String> dumpState(final ArrayList<String> aDump,
                                               final String aPrefix,
                                               final int aState)
    {
        final String lName;
        switch (aState)
        {
            case STATE_CREATED:
                lName = "STATE_CREATED";
                break;
            case STATE_CHANGING:
                lName = "STATE_CHANGING";
                break;
            case STATE_SYNCING:
                lName = "STATE_SYNCING";
                break;
            case STATE_RUNNING:
                lName = "STATE_RUNNING";
                break;
            case STATE_STOPPED:
                lName = "STATE_STOPPED";
                break;
            default:
                lName = String.valueOf(aState);
                break;
        }
        return dumpString(aDump, aPrefix, lName);
    }

    private static ArrayList<String> dumpString(final ArrayList<String> aDump,
                                                final String aPrefix,
                                                final String aString)
    {
        aDump.add(aPrefix + (aString == null ? " is null" : "=" + aString));
        return aDump;
    }

    private static ArrayList<String> dumpTracker(final ArrayList<String> aDump,
                                                 final String aPrefix,
                                                 final Tracker aTracker)
    {
        if (aTracker == null)
            aDump.add(aPrefix + " is null");
        else {
            dumpNid(aDump, aPrefix + ".mNid", aTracker.mNid);
            dumpObject(aDump, aPrefix + ".mStartBind", aTracker.mConnection);
            dumpObject(aDump, aPrefix + ".mMessenger", aTracker.mMessenger);
            aDump.add(aPrefix + ".mSentHello=" + aTracker.mSentHello);
            aDump.add(aPrefix + ".mSentNode=" + aTracker.mSentNode);
            aDump.add(aPrefix + ".mSentBus=" + aTracker.mSentBus);
            dumpObject(aDump, aPrefix + ".mMessengerDeathTrap", aTracker.mMessengerDeathTrap);
            aDump.add(aPrefix + ".mReceivedNode=" + aTracker.mReceivedNode);
            final int lAddresses = aTracker.mElementAddresses.size();
            final int lLuids = aTracker.mElementLuids.size();
            final int lMax = Math.max(lAddresses, lLuids);
            aDump.add(aPrefix + ".mElement* max items=" + lMax);
            for (int i = 0; i < lMax; i++) {
                final String lLuid = aPrefix + ".mElementLuids[" + i + "]";
                if (i >= lLuids)
                    aDump.add(lLuid + " is missing");
                else
                    dumpString(aDump, lLuid, aTracker.mElementLuids.get(i));
                final String lAddress = aPrefix + ".mElementAddresses[" + i + "]";
                if (i >= lAddresses)
                    aDump.add(lAddress + " is missing");
                else
                    dumpMap(aDump, lAddress, aTracker.mElementAddresses.get(i));
            }
            dumpArray(aDump, aPrefix + ".mReceivedBus", aTracker.mReceivedBus);
            aDump.add(aPrefix + ".mGone=" + aTracker.mGone);
        }
        return aDump;
    }

    /**
     * Node identifier: local instance ID.
     */
    final static int NID_LUID = 0;
    /**
     * Node identifier: flattened component.
     */
    final static int NID_FLAT = 1;
    /**
     * Node identifier: package name.
     */
    final static int NID_PACKAGE = 2;
    /**
     * Node identifier: class name.
     */
    final static int NID_CLASS = 3;
    /**
     * Node identifier: bus name.
     */
    final static int NID_BUS = 4;
    /**
     * Node identifier: instance name.
     */
    final static int NID_INSTANCE = 5;

    /**
     * Requests a dump of the node state. Reply: "dump" string list.
     */
    final static int MSG_GETSTATUS = 0;
    /**
     * Introduces a node. Bundle: "p", "x" (node identifier); replyTo is the death trap.
     */
    final static int MSG_HELLO = MSG_GETSTATUS + 1;
    /**
     * Announces the elements of a node. Bundle: "p", "l", "n" (luid, attribute count,
     * key/value pairs per element).
     */
    final static int MSG_NODE = MSG_HELLO + 1;
    /**
     * Announces the bus signature seen by a node. Bundle: "p", "l", "b".
     */
    final static int MSG_BUS = MSG_NODE + 1;
    /**
     * Sends a message to an element. Bundle: "p", "l", "m", "d", optional "s".
     */
    final static int MSG_SEND = MSG_BUS + 1;
    /**
     * Asks an element to take an action. Bundle: "p", "l", "m", "d", "a", optional "s".
     */
    final static int MSG_TAKEACTION = MSG_SEND + 1;
    /**
     * Intermediate report of an action. Bundle: "p", "l", "a", "m".
     */
    final static int MSG_REPORT = MSG_TAKEACTION + 1;
    /**
     * Successful completion of an action. Bundle: "p", "l", "a", "m".
     */
    final static int MSG_COMPLETE = MSG_REPORT + 1;
    /**
     * Interruption of an action. Bundle: "p", "l", "a".
     */
    final static int MSG_INTERRUPT = MSG_COMPLETE + 1;

    /**
     * The local id of the sending node.
     */
    final static String BUNDLE_LUID = "l";
    /**
     * The flattened message.
     */
    final static String BUNDLE_MESSAGES = "m";
    /**
     * The destination element local id.
     */
    final static String BUNDLE_NODE_DESTINATION = "d";
    /**
     * The source element local id.
     */
    final static String BUNDLE_NODE_SOURCE = "s";
    /**
     * The flattened element attributes of the sending node.
     */
    final static String BUNDLE_NODE_ATTRIBUTES = "n";
    /**
     * The bus signature seen by the sending node.
     */
    final static String BUNDLE_BUS_SIGNATURE = "b";
    /**
     * Action token.
     */
    final static String BUNDLE_ACTION = "a";

    private static final class MessagingHandler extends Handler
    {
        MessagingHandler(/* in */ final MAFCENode aNode)
        {
            mNode = new WeakReference<MAFCENode>(aNode);
        }

        @Override
        public final void handleMessage(/* in */ final Message aMsg)
        {
            final MAFCENode lNode = mNode.get();
            if (lNode == null)
                return;
            final Bundle lB = aMsg.peekData();
            /*
             * Ignore messages that do not pass the security check.
             */
            if (!lNode.mSecurity.isTrusted3(lB))
                return;
            switch (aMsg.what)
            {
                case MSG_GETSTATUS:
                    final Bundle lR = new Bundle();
                    lR.putStringArrayList("dump", lNode.dumpNode(new ArrayList<String>(),
                                                                  lNode.getClass().toString()));
                    final Message lS = Message.obtain(null, MSG_GETSTATUS);
                    lS.setData(lR);
                    try {
                        // The dump reply goes to replyTo; a message without one throws from this
                        // handler.
                        aMsg.replyTo.send(lS);
                    }
                    catch (final RemoteException lError) {
                        SymLog.d("MAFCENode$MessagingHandler", "handleMessage() send()=" +
                                      lError);
                    }
                    break;
                case MSG_HELLO:
                    lNode.handleHelloMessage(lB.getStringArray("x"), aMsg.replyTo);
                    break;
                case MSG_NODE:
                    lNode.handleNodeMessage(lB.getString(BUNDLE_LUID), lB.getStringArray(BUNDLE_NODE_ATTRIBUTES));
                    break;
                case MSG_BUS:
                    lNode.handleBusMessage(lB.getString(BUNDLE_LUID), lB.getStringArray(BUNDLE_BUS_SIGNATURE));
                    break;
                case MSG_SEND:
                    lNode.handleSendMessage(lB.getString(BUNDLE_LUID), lB.getStringArray(BUNDLE_MESSAGES),
                                             lB.getString(BUNDLE_NODE_SOURCE),
                                             lB.getString(BUNDLE_NODE_DESTINATION));
                    break;
                case MSG_TAKEACTION:
                    lNode.handleTakeActionMessage(lB.getString(BUNDLE_LUID), lB.getStringArray(BUNDLE_MESSAGES),
                                                   lB.getString(BUNDLE_NODE_SOURCE),
                                                   lB.getString(BUNDLE_NODE_DESTINATION),
                                                   lB.getString(BUNDLE_ACTION));
                    break;
                case MSG_COMPLETE:
                case MSG_INTERRUPT:
                case MSG_REPORT:
                    lNode.handleReplyActionMessage(lB.getString(BUNDLE_LUID), lB.getStringArray(BUNDLE_MESSAGES),
                                                    lB.getString(BUNDLE_ACTION), aMsg.what);
                    break;
                default:
                    break;
            }
        }

        private final WeakReference<MAFCENode> mNode;
    }
}
