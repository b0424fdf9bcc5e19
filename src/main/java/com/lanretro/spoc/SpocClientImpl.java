/*
 * Talks to the SPOC server for one registration at a time. register starts a single-thread loop
 * (run) that posts the registration, with its locally stored revision, to /register; it compares
 * each returned revision with RevisionStore and calls the callback when they differ, storing the
 * new revision only if the callback reports success. The running flag, pollThread and pollLock tie
 * the loop to stop2, which closes in-flight responses kept on pendingResponses and wakes a waiting
 * loop. getRevision and pollRevision send one-off requests to /poll outside the loop. retryCount
 * is static and shared by every instance.
 */
package com.lanretro.spoc;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.DefaultClientConfig;
import com.lanretro.idsc.rest.client.WebResource;
import com.lanretro.spoc.messages.Spoc.SpocPoll;
import com.lanretro.spoc.messages.Spoc.SpocPollArray;
import com.lanretro.spoc.messages.Spoc.SpocRegistration;
import com.lanretro.spoc.messages.Spoc.SpocRegistrationArray;
import com.lanretro.util.ErrorCodeHandler;
import com.lanretro.util.IdscUtils;
import com.lanretro.util.RatingThreshold;
import com.lanretro.util.RestRequest;
import com.lanretro.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Package internal class. Implements the communication between SPOC and its client
 *
 */
class SpocClientImpl implements SpocClient, Runnable {

    /**
     * Every start shuts this executor down and replaces it with one built from pollThreadFactory,
     * so the loop only runs on a thread recorded in pollThread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Only one registration is held at a time; a later register call replaces it, and
     * removeCallback clears it only when callback, channel and entity all match.
     */
    private Registration registration;

    // the running state of the poll thread, true for running, false for stop
    private volatile boolean running;

    /**
     * Set through pollThreadFactory and cleared by stop2, but read by run's loop condition on the
     * worker thread, hence volatile.
     */
    private volatile Thread pollThread;

    /**
     * Creates the executor's worker thread and records it as pollThread.
     */
    private final ThreadFactory pollThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Recording the new thread lets run compare Thread.currentThread() with pollThread, so
            // a loop whose thread is no longer recorded exits.
            pollThread = new Thread(r);
            return pollThread;
        }
    };
    
    /**
     * Holds /register responses while their status is being read; stop2 and start pop and close
     * every entry left here.
     */
    private final Stack<ClientResponse> pendingResponses = new Stack<ClientResponse>();
    
    /**
     * run waits on this between rounds; stop2 notifies it so a stopped loop wakes instead of
     * sleeping out its delay.
     */
    private final Object pollLock = new Object();
    
    private final Object responseLock = new Object();
    
    /**
     * Static, so it is shared by all instances: it counts consecutive callback failures. Above 3,
     * handleRevision stops notifying and pollChanges2 stops processing responses.
     */
    private static int retryCount = 0;

    /**
     * Uses a window of 3600000 ms, one hour, with the per-hour sync limit as threshold;
     * pollChanges2 refreshes the threshold before each check.
     */
    RatingThreshold rateLimiter = new RatingThreshold(3600000L, IdscProperties.getSpocMaxSyncsPerHour());

    /**
     * Set by register, and by pollRevision only while still null; every RevisionStore call here
     * passes it.
     */
    private Context context;

    private static class Registration {

        public Registration(SpocCallback callback, int channel, int moduleId, String entityId) {
            this.callback = callback;
            this.channel = channel;
            this.moduleId = moduleId;
            this.entity = entityId;
        }

        SpocCallback callback;

        int channel;

        int moduleId;

        String entity;

    }

    /**
     * Build a SpocEntity message to be sent to the SPOC server.
     *
     * @return a SpocEntity message.
     */
    private SpocRegistrationArray buildRegistrationArray() {
        // Sends the revision stored for the single registration; for an entity never stored,
        // revision 0 is sent.
        String entity = registration.entity;
            int channel = registration.channel;
            int listenerVersion = RevisionStore.getStoredRevision(entity, channel, context);
         

            // Add a registration to the message.
            SpocRegistration registration = SpocRegistration.newBuilder().setEntity(entity).setChannel(channel)
                    .setRevision(listenerVersion).build();
            // The local registration declared just above shadows the field; the array always holds
            // exactly one entry.
            SpocRegistrationArray registrationArray = SpocRegistrationArray.newBuilder().addRegistration(registration)
                    .build();
        
            Log.v("SpocClient", String.format("buildEntity(): entity id: %s module: %d revision: %d",
                    entity, channel, listenerVersion));
        return registrationArray;

    }


    /**
     * Following methods take part in the CallBack
     */


    /**
     * Notify the client library that a change has occurred
     */
    private boolean fireChangeNotification(String idscToken) {
        // idscToken receives the entity from notifyChange and is only logged.
        Log.v("SpocClient", "Fire change notification - " + idscToken);
        // With no registration or callback this returns false, which the register listener counts
        // as a failure and adds to retryCount.
        if (registration == null || registration.callback == null) {
            Log.i("SpocClient",
                    "Null pointer? mCallback: " + (registration == null));
            return false;
        }
        // The callback's return value decides whether the new revision is stored and retryCount
        // reset.
        return registration.callback.onMessagePending(registration.entity, registration.channel,
                registration.moduleId);
    }

    /**
     * handleRevision calls this for each revision that differs from the stored one; the register
     * loop notifies the callback first, while pollRevision only stores it.
     */
    interface RevisionListener {
        void onRevisionChanged(String entity, int channel, int revision);
    }

    private void handleRevision(String entity, int channel, int revision, boolean hasPayload, ByteString payload,
            RevisionListener listener) {
        if (hasPayload) {
            // A payload containing the string IdscUtils.generateRequestID returns is treated as a
            // change from this client: the revision is stored and the listener is not called.
            if (payload.toStringUtf8().contains(IdscUtils.generateRequestID())) {
                Log.v("SpocClient", String.format("Change occured from our Client"));
                // need to update the revision to the current one
                RevisionStore.storeRevision(entity, channel, revision, context);
                return;
            }
        }

        // Example: stored 5 and server 7 with retryCount 0 sends 7 to the listener; stored 7 does
        // nothing. Once retryCount passes 3, differing revisions are only logged.
        long storedRevision = RevisionStore.getStoredRevision(entity, channel, context);
        if (storedRevision == revision || retryCount > 3) {
            Log.v("SpocClient", String.format(
                    "The local revision %d is already the latest revision.", storedRevision));
        } else {
            listener.onRevisionChanged(entity, channel, revision);
        }

    }

    enum RequestType {
        Poll, Register
    }

    /**
     * Parses the whole body as SpocRegistrationArray for Register or SpocPollArray for Poll and
     * runs handleRevision on each record in order; only Register records can carry a payload. A
     * parse failure reaches the caller as an IOException.
     */
    private void processResponse(ClientResponse response, RequestType type, RevisionListener listener)
            throws IOException {
        InputStream inputStream = response.getEntityInputStream();

        if (type == RequestType.Register) {

            SpocRegistrationArray rcvd = SpocRegistrationArray.parseFrom(inputStream);
            for (int i = 0; i < rcvd.getRegistrationCount(); ++i) {
                SpocRegistration record = rcvd.getRegistration(i);

                handleRevision(record.getEntity(), record.getChannel(), record.getRevision(), (record.hasPayload()),
                        record.getPayload(), listener);

            }
        } else if (type == RequestType.Poll) {

            SpocPollArray rcvd = SpocPollArray.parseFrom(inputStream);
            for (int i = 0; i < rcvd.getPollCount(); ++i) {
                SpocPoll record = rcvd.getPoll(i);

                handleRevision(record.getEntity(), record.getChannel(), record.getRevision(), false, null,
                        listener);

            }
        }
    }
    
    
    /** Registers with the SPOC server and processes the revisions it returns.
    *
    * @return true if the poll loop should continue without waiting.
    */
 private boolean pollChanges2() throws IOException, SecurityException {

     // The array is built before the initial delay, so it carries the revision stored at this
     // point, not after the sleep.
     SpocRegistrationArray registrationArray = buildRegistrationArray();

     Log.v("SpocClient", String.format("pollChanges(): poll %s", registrationArray));

     try {
            // Each round begins with the configured initial delay; an interrupt only cuts the
            // sleep short and the round goes on.
            Thread.sleep(IdscProperties.getSpocInitialDelay());
        } catch (InterruptedException e) {
            Log.i("SpocClient", "Spoc initial delay interruputed.");
        }

        rateLimiter.setThreshold(IdscProperties.getSpocMaxSyncsPerHour());
        // Reaching the hourly limit does not skip the round: it sleeps getSpocRateLimitSleep ms
        // and then still posts.
        if (!rateLimiter.rate()) {
            try {
                Log.v("SpocClient", String.format("  Reach max sync rates %d per hour, sleep %d ms",
                        IdscProperties.getSpocMaxSyncsPerHour(), IdscProperties.getSpocRateLimitSleep()));
                Thread.sleep(IdscProperties.getSpocRateLimitSleep());

            } catch (InterruptedException e) {
                Log.i("SpocClient", "  SPOC max retry delay interrupted");

            }
        }

        URI documentUri = URI.create(IdscProperties.getSpocURL() + "/register");
        DefaultClientConfig clientConfig = new DefaultClientConfig();
        clientConfig.setConnectionTimeout(IdscProperties.getSpocConnectionTimeout());
        clientConfig.setSocketReadTimeout(IdscProperties.getSpocSocketReadTimeout());

        ClientResponse response;
        response = new WebResource(documentUri.toString(), clientConfig)
            .header("User-Agent", IdscUtils.getUserAgent())
            .header("X-Symc-Request-Id", IdscUtils.getRequestID())
            .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
            .header("Connection", "Keep-Alive")
            .header("X-Symc-Expect", "304 Not Modified")
            .accept("application/x-protobuf").type("application/x-protobuf")
            .post(registrationArray.toByteArray());

            // A null response falls through to return false, so run waits out its backoff before
            // the next round.
            if (response != null) {

                synchronized (responseLock) {
                    // Pushed before getStatus so that stop2, on another thread, can close this
                    // response while the status is still pending.
                    pendingResponses.push(response);
                }

                // Returning true when stopped makes run re-check its condition at once instead of
                // waiting; the loop then ends because running is false.
                if (!running) {
                    return true;
                }

                int statusCode = response.getStatus();
                if (!running) {
                    return true;
                }

                // Removes the top entry once the status is known; it is not closed here, because
                // the finally below closes it.
                synchronized (responseLock) {
                    if (!pendingResponses.empty()) {
                        pendingResponses.pop();
                    }
                }

                try {
                Log.v("SpocClient", "  http response " + statusCode);
                // Only HTTP 200 counts as success; any other status is reported through
                // reportError and returns false, so run backs off.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (!running) {
                        return true;
                    }
                    //give it 3 retries then if consumer still not done..quit and mitigate
                    if (retryCount <= 3) {
                        // The callback gets each differing revision; success stores it and resets
                        // retryCount, failure adds one. After four failures handleRevision stops
                        // notifying and the next round takes the else branch.
                        processResponse(response, RequestType.Register, new RevisionListener() {

                            @Override
                            public void onRevisionChanged(String entity, int channel, int revision) {
                               
                                if (notifyChange(SpocClientImpl.this, entity)) {
                                    // If the loop was stopped during the callback, the revision is
                                    // not stored, so it is offered again on the next registration.
                                    if(!isRunning(SpocClientImpl.this)) { return;}
                                    RevisionStore.storeRevision(entity, channel, revision, getContext(SpocClientImpl.this));
                                    setRetryCount(0);                                      
                                } else {
                                    setRetryCount(getRetryCount()+1);
                                    SentryLogcatAdapter.e("SpocClient", "retry count change incremented... " + getRetryCount());
                                }
                            }
                        });

                    } else {
                        SentryLogcatAdapter.e("SpocClient", "Max Revision change reached... " + retryCount);
                        // Returning false makes run wait with its growing delay, after which run
                        // resets retryCount to 0.
                        return false;
                    }

                    // true makes run start the next round at once, with only the initial delay and
                    // rate limit between rounds.
                    return true;
                }
                reportError("/register", statusCode);
                } finally {
                    // Runs on every path after the pop, including the early return and a parse
                    // IOException, which then propagates to run.
                    response.close();
                }
            }

        return false;
    }

  static Context getContext(SpocClientImpl spocClient) {
    return spocClient.context;
  }
  /**
   * Writes the static counter, so it affects every instance, not just this one.
   */
  static void setRetryCount(int instance) {
    SpocClientImpl.retryCount = instance;
  }
  static int getRetryCount() {
    return SpocClientImpl.retryCount  ;
  }
    private void reportError(String path, int statusCode) {
        ErrorCodeHandler.setErrorPing(this.getClass().getName(), RestRequest.SPOC.getType(), path, statusCode, null);
    }

    /**
     * Starts SPOC client thread for a specific channel.
     */
    private synchronized void start() {

        // start a wait thread to perform monitors
        this.running = true;

        // The failure counter is cleared on every start, even when the loop is already running.
        retryCount = 0;
        // only start if the poll thread is not already running.
        if(pollThread == null || !pollThread.isAlive()) {
            // Responses left by an earlier loop are closed before a new loop starts.
            synchronized (responseLock) {
                while (!pendingResponses.empty()) {
                    Log.d("SpocClient", "close exist connection");
                    pendingResponses.pop().close();
                }
            }
            // Both branches end with a new executor built from pollThreadFactory; shutdown lets a
            // running task finish but accepts no new ones.
            if(executor.isShutdown()){
                executor = Executors.newSingleThreadExecutor(pollThreadFactory);
            }else{
                executor.shutdown();
                executor = Executors.newSingleThreadExecutor(pollThreadFactory);
            }

            // Submitting creates the worker through pollThreadFactory, which sets pollThread
            // before the thread starts, so run's first check sees it.
            executor.execute(this);
            // Shut down at once, so no worker outlives or replaces the loop and pollThread is
            // alive only while the loop runs.
            executor.shutdown();


            Log.v("SpocClient", "Start spoc thread.");
        } else {
            Log.v("SpocClient", "Spoc thread already running.");
        }
    }

    /**
     * Stop the running thread
     */
    private synchronized void stop2() {
        Log.v("SpocClient", "stop()");
        // Has no effect when already stopped, so repeated calls do nothing.
        if (running) {
            this.running = false;
            // Responses still on the stack are closed here, on the caller's thread rather than the
            // loop's.
            synchronized (responseLock) {
                while (!pendingResponses.empty()) {
                    Log.d("SpocClient", "close exist connection");
                    pendingResponses.pop().close();
                }
            }
			// Wakes the loop if it is waiting in run, so it ends without waiting out the delay.
			synchronized (pollLock) {
				pollLock.notify();
			}
            // Clearing pollThread lets start begin a fresh loop and makes the old loop quit.
            pollThread = null;
        }
    }

    private boolean removeCallback(SpocCallback c, int channel, String entity) {
        if (c == null) {
            throw new NullPointerException("Spoc callback must not null!");
        }
        // The loop is stopped and the executor shut down before the match check, so even a failed
        // unregister stops polling.
        stop2();
        executor.shutdown();
        // All three must match: the same callback object, the same channel and an equal entity,
        // where two nulls count as equal.
        if (registration == null || registration.callback != c || registration.channel != channel
                || !Objects.equals(registration.entity, entity)) {

            SentryLogcatAdapter.e("SpocClient", "un-register failed.");
            return false;
        }
        // there should only ever be one, if listeners are added then this can be looped
        registration = null;

        return true;
    }

    @Override
    public int getRevision(int channel, String entity, Context context) {

        Log.v("SpocClient", String.format("poll(channelID = %d, entityID = %s)", channel, entity));


        URI documentUri = URI.create(IdscProperties.getSpocURL() + "/poll");
        DefaultClientConfig clientConfig = new DefaultClientConfig();
        WebResource client = new WebResource(documentUri.toString(), clientConfig);

        SpocPoll poll = SpocPoll.newBuilder().setEntity(entity).setChannel(channel).build();

        SpocPollArray pollArray = SpocPollArray.newBuilder().addPoll(poll).build();

        AbstractMessageLite entityMessage = pollArray;

        // Stays -1 on a null response, a non-200 status or an IOException; with several records,
        // the last record's revision is returned.
        int revision = -1;

        try {
            ClientResponse c = client.header("User-Agent", IdscUtils.getUserAgent())
                    .header("X-Symc-Request-Id", IdscUtils.getRequestID())
                    .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                    .header("Content-Type", "application/x-protobuf")
                    .header("Connection", "Keep-Alive")
                    .header("X-NLOK-Trace-ID", Utils.generateNLOKTraceID())
                    .post(entityMessage.toByteArray());

            if (c != null) {
                int statusCode = c.getStatus();
                Log.v("SpocClient", "  http response " + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK){

                    InputStream inputStream = c.getEntityInputStream();
                    SpocPollArray rcvd = SpocPollArray.parseFrom(inputStream);
                    for (int i = 0; i < rcvd.getPollCount(); ++i) {
                        SpocPoll record = rcvd.getPoll(i);
                        revision = record.getRevision();
                    }
                }
            }
        } catch (IOException e) {
            SentryLogcatAdapter.e("SpocClient", "IOException: " + e.getMessage(), e);
        }
        return revision;
    }

    /**
     * Stores each returned revision that differs from the stored one without calling the callback;
     * handleRevision's retryCount check still applies, so nothing is stored while it exceeds 3.
     * Returns true only on HTTP 200.
     */
    @Override
    public boolean pollRevision(int channel, String entity, Context context){

        Log.v("SpocClient", String.format("poll(channelID = %d, entityID = %s)", channel, entity));

        URI documentUri = URI.create(IdscProperties.getSpocURL() + "/poll");
        DefaultClientConfig clientConfig = new DefaultClientConfig();
        WebResource client = new WebResource(documentUri.toString(), clientConfig);

        SpocPoll poll = SpocPoll.newBuilder().setEntity(entity).setChannel(channel).build();

        SpocPollArray pollArray = SpocPollArray.newBuilder().addPoll(poll).build();

        AbstractMessageLite entityMessage = pollArray;

        try{
            ClientResponse c = client.header("User-Agent", IdscUtils.getUserAgent())
                    .header("X-Symc-Request-Id", IdscUtils.getRequestID())
                    .header("X-NLOK-Tenant-ID", IdscProperties.getTenantId())
                    .header("Content-Type", "application/x-protobuf")
                    .header("Connection", "Keep-Alive")
                    .header("X-NLOK-Trace-ID", Utils.generateNLOKTraceID())
                    .post(entityMessage.toByteArray());

            if(c != null) {
                int statusCode = c.getStatus();
                Log.v("SpocClient", "  http response " + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK){
                    // The listener reads the field through getContext, so the caller's context is
                    // used only when register has not set one; RevisionStore ignores a null
                    // context.
                    if(this.context == null){
                        this.context = context;
                    }
                    processResponse(c, RequestType.Poll, new RevisionListener() {
                                @Override
                                public void onRevisionChanged(String entity, int channel, int revision) {
                                    RevisionStore.storeRevision(entity, channel, revision, getContext(SpocClientImpl.this));
                                }
                    });
                return true;
                }
                reportError("/poll", statusCode);
            }

        }catch (IOException e) {
            SentryLogcatAdapter.e("SpocClient", "IOException: " + e.getMessage(), e);
        }
        return false;
    }
    
  

    @Override
    public synchronized void register(SpocCallback callback, int channel, String entity, int moduleId, Context context) {
        if (callback == null) {
            throw new NullPointerException("Spoc callback must not be null!");
        } else if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        this.context = context;

        Log.v("SpocClient", String.format("register(%d, %s, %d)", channel, entity, moduleId));

        // Replaces any earlier registration; a loop that is already running picks it up when it
        // builds its next request.
        registration = new Registration(callback, channel, moduleId, entity);

        // start launches no new thread while the loop is alive, so re-registering only changes
        // what the existing loop sends.
        start();
    }

    @Override
    public void run() {
        // delay starts at getSpocRetryDelay and doubles after each wait, capped at
        // getSpocMaxRetryDelay; for example, 1000 with a cap of 5000 gives waits of 1000, 2000,
        // 4000, 5000, 5000. It is reset only when run starts again.
        int delay = IdscProperties.getSpocRetryDelay();

        Log.v("SpocClient", "SpocThread started.");
        // Ends when stopped, or when this thread is no longer the recorded pollThread, which stop2
        // clears and start replaces.
        while (this.running && Thread.currentThread() == pollThread) {
            try {
            	// true skips the wait, so successful rounds run back to back.
            	if(pollChanges2()) {
         			continue;
         		}
                
                try {
                    Log.v("SpocClient", String.format("  SpocThread sleep %d ms.", delay));
                    synchronized (pollLock) {
                        // Returns early when stop2 notifies pollLock.
                        pollLock.wait(delay);
                    }
                    if (this.running) {
                        delay = delay * 2;
                        if (delay > IdscProperties.getSpocMaxRetryDelay()) {
                            delay = IdscProperties.getSpocMaxRetryDelay();
                        }
                     // Each completed wait while running clears the failure counter, giving the
                     // callback new attempts.
                     setRetryCount(0);
                    }

                } catch (InterruptedException e) {
                    Log.v("SpocClient", "  wait interrupted");
                }
            } catch (SocketTimeoutException e) {
                Log.d("SpocClient", "SocketTimeoutException: socket read timeout.", e);
            } catch (IOException e) {
                Log.d("SpocClient", "IOException: " + e.getMessage());
            } catch (SecurityException e) {
                Log.d("SpocClient", "Error : " + e.getMessage());
            }
        }

        Log.v("SpocClient", "SpocThread quit.");
    }



    @Override
    public synchronized void unregister(SpocCallback c, int channel, String entity) {
        Log.v("SpocClient", String.format("unregister(%d, %s)", channel, entity));
        // The result of removeCallback is dropped; a mismatch is only logged.
        removeCallback(c, channel, entity);
    }
    
    static boolean isRunning(SpocClientImpl spocClientImpl) {
      
      return spocClientImpl.running;
    }
    static boolean notifyChange(SpocClientImpl spocClientImpl, String entity) {
     
      return spocClientImpl.fireChangeNotification(entity);
      
    }
}
