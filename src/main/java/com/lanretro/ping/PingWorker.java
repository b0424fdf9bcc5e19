/*
 * A WorkManager job whose doWork picks an action from the "Ping_Task" input. The insert action
 * stores an encoded ping in PingDatabase with its urgency flag. The upload action loads every
 * stored task, adds a client send time, and posts each one through PingClient. It deletes each
 * task that is sent and asks for a retry if any send fails or the work is stopped. Any other task
 * value ends as failure.
 */
package com.lanretro.ping;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanretro.symlog.SymLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Ping Worker class that executes different types of task
 * Inserts pings in Database
 * Uploads pings to Ping server endpoint
 *
 */
public class PingWorker extends Worker {
    private static final String TAG = "PingWorker";

    public PingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Insert ping data into the ping database
     *
     * @param data input data from a Work Manager
     * @return Result
     */
    @WorkerThread
    private @NonNull Result insertPingData(@NonNull Data data) {
        String encodedPingData = data.getString("Ping_EncodedPingData");

        // Missing data returns success rather than retry, since repeating this job could never
        // insert anything.
        if(encodedPingData == null) {
            SymLog.e(TAG, "Cannot insert null in ping database");
            return Result.success();
        }

        // Defaults to non-urgent when the key is absent.
        boolean isUrgent = data.getBoolean("Ping_UrgencyType", false);

        PingDatabase pingDatabaseHelper = ServiceFactory.getInstance().createContextHolder(getApplicationContext());
        // A -1 row id means the insert failed; the ping is dropped and the work still succeeds.
        if(pingDatabaseHelper.enqueueTask(encodedPingData, isUrgent) == -1L) {
            SymLog.e(TAG, "Could not insert ping in database");
        }

        return Result.success();
    }

    /**
     * Upload pending ping tasks to Ping server endpoint
     *
     * @return Result
     */
    @WorkerThread
    private @NonNull Result uploadPendingPings() {
        SymLog.d(TAG, "Starting to send all available pings");

        PingDatabase pingDatabaseHelper = ServiceFactory.getInstance().createContextHolder(getApplicationContext());
        List<PingDatabase.PingTask> tasks = pingDatabaseHelper.getAllTasks();
        // Despite its name, this factory method returns the PingClient used for sending.
        PingClient client = ServiceFactory.getInstance().createConfigStore();

        // One timestamp is shared by every task sent in this run.
        String astTime = String.valueOf(System.currentTimeMillis());
        int sentCount = 0;
        for (PingDatabase.PingTask task : tasks) {
            // Checked before each send; tasks already sent stay deleted, and a retry resends only
            // what is left.
            if(isStopped()) {
                SymLog.d(TAG, "work has been stopped");
                return Result.retry();
            }

            // Update the client send time
            try {
                // Appends "&cst=<time>" to the content held in memory. Example: "a=1" at 1234 ms
                // becomes "a=1&cst=1234".
                task.content = new StringBuilder(task.content).append('&').append(URLEncoder.encode("cst", "UTF-8"))
                        .append('=').append(URLEncoder.encode(astTime, "UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                // On failure the task is still sent, without cst.
                SymLog.e(TAG, "Could not encode ping sent time due to unsupported encoding : " + e.getMessage());
            }

            // A task is deleted only after a 200 reply, so failed ones remain for the next run.
            if(client.sendPingRequest(getApplicationContext(), task)) {
                pingDatabaseHelper.deleteTask(task.id);
                sentCount++;
            }
        }
        SymLog.d(TAG, "Sent " + sentCount + " out of " + tasks.size() + " pings");

        // Example: 3 tasks with 2 sent gives retry; an empty list gives 0 < 0, which is false, so
        // success.
        if(sentCount < tasks.size()) {
            return Result.retry();
        }
        return Result.success();
    }

    /**
     * Runs the task requested in the input data
     *
     * @return Result
     */
    @NonNull
    @Override
    public Result doWork() {
        SymLog.d(TAG, "Beginning work");

        Data inputData = getInputData();

        String task = inputData.getString("Ping_Task");
        // Calling equals on the constant keeps a missing "Ping_Task" from throwing; it falls
        // through to failure.
        if ("Ping_Insert_Task".equals(task)) {
            return insertPingData(inputData);
        }
        else if ("Ping_Upload_Task".equals(task)) {
            return uploadPendingPings();
        }

        SymLog.e(TAG, "could not find handler for requested work");
        return Result.failure();
    }
}
