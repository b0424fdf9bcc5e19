package com.lanretro.rpc;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.lanretro.symlog.SymLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RPC Client provides APIs to send requests to a RPC Service.
 */
public class RpcClient {
  private static final String TAG = "rpc.RpcClient";

  private final Context context;
  private final Intent serviceIntent;

  // 0: idle, 1: binding, 2: bound
  private int state = 0;
  /**
   * Non-null only while the state is 2 (bound). recycle() clears it.
   */
  private Messenger serviceMessenger;
  /**
   * Requests made while binding wait here. They are sent in the order they were added once the
   * service connects.
   */
  private final List<Pair< Message, ApiResponse>> pendingCalls =
      new ArrayList<Pair< Message, ApiResponse>>();
  /**
   * Keyed by request id (message arg1). An entry stays until a response arrives with done set, or
   * until recycle().
   */
  private final Map<Integer, ApiResponse> pendingResponses =
      new HashMap<Integer, ApiResponse>();

  // Receives responses from the service
  private final Messenger clientMessenger = new Messenger(new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      SymLog.d(TAG, "handleMessage: msg=" + msg.what);
      // Only what 2 (response) is handled; other codes are ignored. Responses arriving when not
      // bound are dropped, because recycle() has already answered their callbacks.
      if (msg.what == 2) {
        if (isBound()) {
          handleResponse(msg);
        } else {
          SymLog.w(TAG, "handleMessage: not connected");
        }
      }
      return true;
    }
  }));

  // PendingIntent sent along with every request, so the service can check the sender.
  private PendingIntent pendingIntent;

  private final Trustor trustChecker;

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      SymLog.d(TAG, "onServiceConnected: " + name.toShortString());

      // Notification that the service has been bound to. Create a Messenger for the bound
      // service, then flush any pending requests.
      state = 2;
      serviceMessenger = new Messenger(service);
      flushPendingCalls();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      SymLog.d(TAG, "onServiceDisconnected: " + name.toShortString());

      // Unexpectedly disconnected from service.
      recycle(RpcService.DISCONNECTED);
    }
  };

  /**
   * A builder to build a {@link RpcClient}.
   */
  public static class Builder {
    private final Context context;
    private Intent serviceIntent;
    private List<byte[]> trustedPublicKeys;
    private boolean autoBind = true;

    @MainThread
    public Builder(@NonNull Context context) {
      this.context = context;
    }

    @MainThread
    public Builder setService(@NonNull Intent serviceIntent) {
      this.serviceIntent = serviceIntent;
      return this;
    }

    @MainThread
    public Builder setTrustedPublicKeys(@NonNull List<byte[]> trustedPublicKeys) {
      this.trustedPublicKeys = trustedPublicKeys;
      return this;
    }

    @MainThread
    @NonNull
    public RpcClient build() {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        throw new IllegalStateException("not in main thread");
      }
      if (context == null || serviceIntent == null) {
        throw new IllegalArgumentException("context or service intent is null");
      }
      return new RpcClient(this);
    }
  }

  private RpcClient(@NonNull Builder builder) {
    this.context = builder.context;
    this.serviceIntent = builder.serviceIntent;
    this.trustChecker = new Trustor(builder.context, builder.trustedPublicKeys, builder.autoBind);
    // Sent with every request so the service can read this app's package from it. It is cancelled
    // and cleared in recycle().
    pendingIntent =
        PendingIntent.getService(builder.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT
            | PendingIntent.FLAG_IMMUTABLE
        );
  }

  /**
   * Callback when a RPC has been done.
   */
  public interface ApiResponse {
    /**
     * Callback when RPC is done.
     *
     * @param code status code of the RPC
     * @param arg the result of the RPC, or null if there is none.
     * @param done whether the call is done. it means the response is the last one of the RPC.
     */
    @MainThread
    void onResponse(int code, @Nullable JsonElement arg, boolean done);
  }

  /**
   * Invokes an API on the service to get a result.
   * <p>
   * If an error occurs, the value in response is null.
   *
   *@param responder the ApiResponse interface implemented by the receiver of the api call
   * @param apiName the name of the API to call
   * @param args the argument list to the api
   */
  @MainThread
  public void callApi(@NonNull ApiResponse responder, @NonNull String apiName,
                               Object... args) {
    // State, the pending lists and the callbacks are used without locks, so every access stays on
    // the main thread.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("not in main thread");
    }

    // Before sending a message, need to make sure the connection is up first.
    final int connectStatus = connect();

    if (isBound()) {
      SymLog.d(TAG, "callApi: sending message");
      // We are already bound so send the request right away
      Message msg = RpcMessage.obtainMessage(pendingIntent, clientMessenger, requestCounter++, apiName, args);
      sendMessage(msg, responder);
    } else if (isBinding()) {
      SymLog.d(TAG, "callApi: bind pending");
      // Put-off sending the messages until the service connects. Save off
      // the request so that we can send the message once connected to the
      // service.
      Message msg = RpcMessage.obtainMessage(pendingIntent, clientMessenger, requestCounter++, apiName, args);
      pendingCalls.add(new Pair<Message, ApiResponse>(msg, responder));
    } else {
      // Fails at once with NOT_TRUSTED or SERVICE_NOT_FOUND, with done set to true.
      responder.onResponse(connectStatus, null, true);
    }
  }

  /**
   * Disconnects from the service. It cancels the pending requests and responses. callback defined
   * in {@link ApiResponse} will be invoked with status code {@link RpcService#DISCONNECTED}.
   *
   * @return true if it is connected and to be disconnected from the service.
   *         false if it is not connected.
   */
  @MainThread
  public boolean disconnect() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("not in main thread");
    }
    return disconnect(RpcService.DISCONNECTED);
  }

  /**
   * Connect to the service if not.
   */
  private int connect() {
    SymLog.d(TAG, "connect: " + state);

    // Connect to the process only if not already connected
    if (isIdle()) {
      if (pendingIntent == null) {
        pendingIntent =
            PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE
            );
      }
      // Trust is checked only on the idle-to-binding transition, not on every call.
      if (!trustChecker.shouldTrust(serviceIntent.getPackage())) {
        SymLog.w(TAG, "connect: not trusted " + serviceIntent.getPackage());
        return RpcService.NOT_TRUSTED;
      }

      // Establish a connection with the RPC service
      if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
        SymLog.d(TAG, "connect: binding to service");
        state = 1;
        return 0;
      } else {
        SymLog.e(TAG, "connect: error binding to service");
        return RpcService.SERVICE_NOT_FOUND;
      }
    }
    // Already binding or bound counts as success.
    return 0;
  }

  /**
   * Disconnect from the service if connected.
   *
   * @return true if disconnected, false if it is not connected.
   */
  private boolean disconnect(int status) {
    SymLog.d(TAG, "disconnect: " + state + " " + status);

    // Unbinding explicitly does not deliver onServiceDisconnected, so recycle() is called here to
    // end outstanding callbacks.
    if (isBinding() || isBound()) {
      context.unbindService(serviceConnection);
      recycle(status);
      return true;
    }
    return false;
  }

  private int requestCounter;

  /**
   * Passes a response to the callback of its request. The callback stays registered until the
   * last response of the call.
   */
  private void handleResponse(Message msg) {
    int id = RpcMessage.getArg1(msg);
    // Removed first and re-added only when more responses follow, so the final response
    // unregisters the callback.
    ApiResponse responder = pendingResponses.remove(id);
    if (responder != null) {
      boolean done = RpcMessage.isDone(msg);
      responder.onResponse(RpcMessage.getArg2(msg), RpcMessage.getApiData(msg), done);
      if (!done) {
        pendingResponses.put(id, responder);
      }
    } else {
      SymLog.d(TAG, "handleApiResponse: no api response for request counter " + id);
    }
  }

  private boolean isBound() {
    return state == 2;
  }

  private boolean isBinding() {
    return state == 1;
  }

  private boolean isIdle() {
    return state == 0;
  }

  /**
   * Returns to idle and answers every queued and in-flight call with the given status and done set
   * to true, so each callback gets a final response.
   */
  private void recycle(int status) {
    state = 0;
    serviceMessenger = null;
    if (pendingIntent != null) {
      pendingIntent.cancel();
      pendingIntent = null;
    }

    SymLog.d(TAG, "recycle: PendingCalls=" + pendingCalls.size());
    List<Pair< Message, ApiResponse>> calls = new ArrayList<Pair< Message, ApiResponse>>(pendingCalls);
    pendingCalls.clear();
    for (Pair< Message, ApiResponse> pair : calls) {
      pair.first.recycle();
      pair.second.onResponse(status, null, true);
    }

    SymLog.d(TAG, "recycle: PendingResponses=" + pendingResponses.size());
    for (Map.Entry<Integer, ApiResponse> entry : pendingResponses.entrySet()) {
      entry.getValue().onResponse(status, null, true);
    }
    pendingResponses.clear();
  }

  /**
   * A failed send is reported as -1 with done set, and is never registered for a response.
   */
  private boolean sendMessage(Message msg, ApiResponse responder) {
    boolean written = RpcMessage.send(serviceMessenger, msg);
    if (written) {
      pendingResponses.put(RpcMessage.getArg1(msg), responder);
    } else {
      responder.onResponse(-1, null, true);
    }
    return written;
  }

  /**
   * Messages go out in queue order and each registers its callback. The queue is then emptied.
   */
  private void flushPendingCalls() {
    // Send all of the pending api requests which are waiting for the service to connect.
    for (Pair<Message, ApiResponse> pair : pendingCalls) {
      sendMessage(pair.first, pair.second);
    }
    pendingCalls.clear();
  }

}
