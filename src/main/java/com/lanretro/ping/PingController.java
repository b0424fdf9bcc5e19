package com.lanretro.ping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.lanretro.symlog.SymLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * All ping tasks must be set up via {@link PingController}. <br/>
 * Data is inserted first, and the exact time of upload varies depending on when the
 * configured constraints are met. The caller is also able to specify urgency so as to address
 * cases in which upload must happen as soon as possible, despite the user preferences. </br>
 */
class PingController {
    /**
     * This must remain a static reference, so that the garbage collector does not reclaim the
     * instance. But since it stores the application context, leaking memory is not an issue.
     */
    @SuppressLint("StaticFieldLeak")
    private static PingController instance;
    private final Context context;
    /**
     * The pending upload work to be performed.
     */
    private WorkInfo pendingUploadWork = null;

    /**
     * Keep hold of the application context, so we can avoid leaking any activities or views.
     */
    @MainThread
    @VisibleForTesting
    PingController(@NonNull Context context) {
        this.context = context.getApplicationContext();
        // Reattaches observers to work left unfinished by an earlier process, so pendingUploadWork
        // and the upload chain survive a restart. Upload is observed first, which is only an order
        // of calls; both results arrive later on the main thread.
        observeUniqueWork("Ping_Upload_Task");
        observeUniqueWork("Ping_Insert_Task");
    }

    /**
     * Initialize the instance of {@code PingController} if it does not exist yet.
     *
     * @param context Context object
     *
     * @throws IllegalStateException thrown when not invoked in the main thread
     */
    @MainThread
    static void init(@NonNull Context context) {
        // Only the main thread may create the instance, since the constructor and the observers it
        // attaches rely on main-thread-only LiveData and on unsynchronized fields.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (instance == null) {
                instance = new PingController(context);
            }
        } else {
            throw new IllegalStateException("Must be invoked from the main thread");
        }
    }

    /**
     * Return the instance of {@code PingController}.
     *
     * @return The singleton instance
     *
     * @throws IllegalStateException thrown when the {@code PingController} singleton has not been
     *                               initialized.
     */
    static PingController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return instance;
    }

    /**
     * Waits on the main thread for the {@link WorkInfo} of the given work and passes it
     * (or null if it could not be retrieved) to the callback.
     */
    @MainThread
    private void awaitWorkInfo(@NonNull UUID workId, @NonNull final ResultCallback callback) {
        // The future completes off the main thread; the listener is posted to the main looper so
        // the callback may touch pendingUploadWork and attach LiveData observers.
        final ListenableFuture<WorkInfo> futureInfo =
            WorkManager.getInstance(context).getWorkInfoById(workId);
        futureInfo.addListener(new Runnable() {
            @Override
            public void run() {
                // Stays null if the lookup failed or was interrupted; callers must then skip
                // observing.
                WorkInfo workInfo = null;
                try {
                    workInfo = futureInfo.get();
                } catch (ExecutionException ignored) {
                } catch (InterruptedException ignored) {
                }
                callback.onResult(workInfo);
            }
        }, new MainThreadExecutor());
    }

    /**
     * Attaches observers to the unfinished work of the given unique work name.
     */
    @MainThread
    private void observeUniqueWork(@NonNull final String uniqueWorkName) {
        final ListenableFuture<List<WorkInfo>> futureList =
            WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName);
        futureList.addListener(new Runnable() {
            @Override
            public void run() {
                List<WorkInfo> workInfoList = null;
                try {
                    workInfoList = futureList.get();
                } catch (ExecutionException ignored) {
                } catch (InterruptedException ignored) {
                }
                if (workInfoList != null) {
                    for (WorkInfo workInfo : workInfoList) {
                        // Finished work is skipped because its observer would never see a further
                        // state change to react to.
                        if (workInfo != null && !workInfo.getState().isFinished()) {
                            if (uniqueWorkName.equals("Ping_Insert_Task")) {
                                observeInsertionWork(workInfo.getId());
                            } else if (uniqueWorkName.equals("Ping_Upload_Task")) {
                                observeUploadWork(workInfo);
                            }
                        }
                    }
                }
            }
        }, new MainThreadExecutor());
    }

    /**
     * Attempts to insert ping data in database.
     *
     * @param pingData      key-value pair that defines the ping data set
     * @param isUrgentType  whether this ping task is to be uploaded ASAP
     */
    @MainThread
    void insertPing(
        @NonNull Map<String, String> pingData, boolean isUrgentType) {
        SymLog.d("PingController", "Received insertPing request");
        String encodedPingData = encodeParams(pingData);

        // A null encoding aborts the insert without enqueuing anything, so the caller's ping is
        // lost apart from the error log.
        if (encodedPingData == null) {
            SymLog.e("PingController", "Cannot insert ping in database due to problems while encoding");
            return;
        }
        WorkManager workManager = WorkManager.getInstance(context);

        Data insertionInputData =
            new Data.Builder()
                .putString("Ping_Task", "Ping_Insert_Task")
                .putString("Ping_EncodedPingData", encodedPingData)
                .putBoolean("Ping_UrgencyType", isUrgentType)
                .build();
        OneTimeWorkRequest insertPingRequest =
            new OneTimeWorkRequest.Builder(PingWorker.class)
                .setInputData(insertionInputData)
                .build();
        SymLog.d("PingController", "attempting enqueue of insertPing task");
        // APPEND_OR_REPLACE chains inserts after one another, so every ping is kept and written in
        // order instead of replacing one still queued; a failed or cancelled chain is replaced.
        workManager.enqueueUniqueWork(
            "Ping_Insert_Task", ExistingWorkPolicy.APPEND_OR_REPLACE, insertPingRequest);
        final UUID workId = insertPingRequest.getId();
        awaitWorkInfo(workId,  new ResultCallback() {
            @Override
            public void onResult(@Nullable WorkInfo result) {
                if (result != null) {
                    observeInsertionWork(workId);
                }
            }
        });
    }

    /**
     * Observes an insertion work; when it succeeds, an upload is requested, with urgency
     * if the database holds an urgent ping task.
     */
    @MainThread
    private void observeInsertionWork(@NonNull final UUID workId) {
        SymLog.d("PingController", "Adding insertion work observer : " + workId.toString());
        final LiveData<WorkInfo> liveData =
            WorkManager.getInstance(context).getWorkInfoByIdLiveData(workId);
        liveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo workInfo) {
                // A null WorkInfo means WorkManager no longer knows this work, so the observer is
                // dropped to end the forever subscription.
                if (workInfo == null) {
                    SymLog.d("PingController", "Removing insertion work observer : " + workId.toString());
                    liveData.removeObserver(this);
                } else {
                    WorkInfo.State state = workInfo.getState();
                    if (state.isFinished()) {
                        // Urgency is read back from the database rather than taken from the
                        // request, so an urgent row still stored from any earlier insert also
                        // makes this upload urgent.
                        if (state == WorkInfo.State.SUCCEEDED) {
                            boolean hasUrgentWork =
                                ServiceFactory.getInstance().createContextHolder(context)
                                    .hasUrgentTask();
                            enqueueUpload(hasUrgentWork);
                        }
                        SymLog.d("PingController", "Removing insertion work observer : " + workId.toString());
                        // Removed on any finished state, including failure or cancellation, after
                        // which no upload is requested from here.
                        liveData.removeObserver(this);
                    }
                }
            }
        });
    }

    /**
     * Makes an attempt to upload ping data from the database.</br>
     * Upload work tasks are added to a unique work queue, such that calling this method when the
     * queue is non-empty results in a no-op. </br>
     * An upload task can be configured as urgent with {@code isUrgentType}.
     *
     * @param isUrgentType whether this ping task is to be uploaded ASAP
     */
    @MainThread
    void enqueueUpload(boolean isUrgentType) {
        SymLog.d("PingController", "Received enqueue request");
        // An empty or unreadable queue needs no upload; isEmpty also returns true when the check
        // failed.
        if (ServiceFactory.getInstance().createContextHolder(context).isEmpty()) {
            SymLog.d("PingController", "no need to enqueue upload task as database is empty");
            return;
        }
        SymLog.d("PingController", "found pending pings");
        WorkManager workManager = WorkManager.getInstance(context);
        // An upload is already pending; only a queued non-urgent one is cancelled for urgent requests
        if (pendingUploadWork != null) {
            boolean pendingNonUrgentWork =
                pendingUploadWork.getTags().contains("ping.upload_work.non_urgent");
            boolean notRunning = pendingUploadWork.getState() != WorkInfo.State.RUNNING;
            // A running upload is never cancelled; its completion handler reschedules with
            // urgency. A cancelled non-urgent upload finishes as CANCELLED, and its observer then
            // enqueues the urgent replacement.
            if (isUrgentType && pendingNonUrgentWork && notRunning) {
                SymLog.d("PingController", "cancelling existing non-running non-urgent upload work, as urgent work has been requested");
                workManager.cancelWorkById(pendingUploadWork.getId());
            }
            // Returns in every case while an upload is pending, so at most one upload is tracked
            // at a time.
            return;
        }
        final Data uploadInputData =
            new Data.Builder()
                .putString("Ping_Task", "Ping_Upload_Task")
                .build();
        OneTimeWorkRequest uploadPingRequest =
            new OneTimeWorkRequest.Builder(PingWorker.class)
                .setInputData(uploadInputData)
                .setConstraints(buildConstraints(isUrgentType))
                .addTag(isUrgentType ? "ping.upload_work.urgent" : "ping.upload_work.non_urgent")
                .setInitialDelay(5000L, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL,
                                    10000L,
                                    TimeUnit.MILLISECONDS)
                .build();
        SymLog.d("PingController", "attempting enqueue of uploadPing task");
        // KEEP makes this a no-op while a Ping_Upload_Task is still unfinished, so the new request
        // and its callback refer to work that may never run.
        workManager.enqueueUniqueWork(
            "Ping_Upload_Task",
            ExistingWorkPolicy.KEEP,
            uploadPingRequest);
        final UUID workId = uploadPingRequest.getId();
        awaitWorkInfo(workId,  new ResultCallback() {
            @Override
            public void onResult(@Nullable WorkInfo result) {
                if (result != null) {
                    observeUploadWork(result);
                }
            }
        });
    }

    /**
     * Observes an upload work and keeps it as the pending upload until it finishes; then
     * another upload is requested for any remaining ping tasks.
     */
    @MainThread
    private void observeUploadWork(@NonNull final WorkInfo workInfo) {
        SymLog.d("PingController", "Adding upload work observer : " + workInfo.toString());
        // Set before the first LiveData update arrives so enqueueUpload sees a pending upload at
        // once.
        pendingUploadWork = workInfo;
        final LiveData<WorkInfo> liveData =
            WorkManager.getInstance(context).getWorkInfoByIdLiveData(workInfo.getId());
        liveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo info) {
                if (info == null) {
                    SymLog.d("PingController", "Removing upload work observer : " + workInfo.getId().toString());
                    liveData.removeObserver(this);
                } else {
                    // Refreshed on every update so the RUNNING check in enqueueUpload uses the
                    // current state.
                    pendingUploadWork = info;
                    WorkInfo.State state = info.getState();
                    if (state.isFinished()) {
                        // Must be cleared before enqueueUpload, which otherwise returns early
                        // while anything is still pending.
                        pendingUploadWork = null;
                        boolean hasUrgentWork =
                            state == WorkInfo.State.CANCELLED
                                || ServiceFactory.getInstance().createContextHolder(context)
                                    .hasUrgentTask();
                        enqueueUpload(hasUrgentWork);
                        SymLog.d("PingController", "Removing upload work observer : " + workInfo.getId().toString());
                        liveData.removeObserver(this);
                    }
                }
            }
        });
    }

    /**
     * Build constraints for  an upload work task. The task takes into account urgency and
     * user preferences.
     *
     * @param isUrgency   true if constraints should be defined under the assumption that this
     *                    ping data is urgent, else false
     *
     * @return upload task constraints
     */
    @VisibleForTesting
    Constraints buildConstraints(boolean isUrgency) {
        Constraints.Builder builder = new Constraints.Builder();
        SymLog.v("PingController", "Building constraints for ping task");
        // Urgent uploads ignore user preferences and require only some connection; the battery
        // constraint is explicitly turned off.
        if (isUrgency) {
            builder.setRequiresBatteryNotLow(false);
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
        } else {
            PingConfig config = ServiceFactory.getInstance().createSession(context).getConfig();
            // Wi-Fi-only takes precedence over not-roaming; at most one network type can be set,
            // so both preferences never apply together.
            if (config.isWifiOnly()) {
                SymLog.d("PingController", "Setting unmetered network constraint");
                builder.setRequiredNetworkType(NetworkType.UNMETERED);
            } else if (config.isRequiresNotRoaming()) {
                SymLog.d("PingController", "Setting not roaming network constraint");
                builder.setRequiredNetworkType(NetworkType.NOT_ROAMING);
            } else {
                SymLog.d("PingController", "Setting any network constraint");
                builder.setRequiredNetworkType(NetworkType.CONNECTED);
            }
            SymLog.d("PingController", "Setting battery constraint");
            builder.setRequiresBatteryNotLow(config.isRequiresBatteryNotLow());
        }
        return builder.build();
    }

    /**
     * Encodes parameters for ping data.
     *
     * @param params map containing parameters to encode
     *
     * @return encoded parameter or null if failed due to unsupported encoding
     */
    @Nullable
    @VisibleForTesting
    String encodeParams(@NonNull Map<String, String> params) {
        StringBuilder encodedParam = new StringBuilder();
        try {
            boolean isFirstEntry = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                String key = e.getKey();
                if (key == null || e.getValue() == null) {
                    SymLog.e("PingController", "Ignore invalid key: " + key);
                    continue;
                }
                // Any MID key, in any letter case, is always left out of the encoded data.
                if (key.equalsIgnoreCase("MID")) {
                    continue;
                }

                // Skipped entries do not set the flag, so no leading or doubled '&' appears; for
                // example {a=1, b=x y} gives "a=1&b=x+y". An empty map gives "".
                if (!isFirstEntry) {
                    encodedParam.append('&');
                }
                encodedParam.append(URLEncoder.encode(key, "UTF-8"));
                encodedParam.append('=');
                encodedParam.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                isFirstEntry = false;
            }
        } catch (UnsupportedEncodingException e) {
            SymLog.e("PingController", "Could not encode ping data due to unsupported encoding : " + e.getMessage());
            return null;
        }
        return encodedParam.toString();
    }

    /**
     * The callback to inform whenever some calculation results are ready. (see {@link
     * #awaitWorkInfo(UUID, ResultCallback)})
     */
    private interface ResultCallback {

        /**
         * Called whenever {@link ListenableFuture} calculation(s) are ready.
         * @param result result of the calculation(s) (may be null)
         */
        @MainThread
        void onResult(@Nullable WorkInfo result);
    }

    private static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
