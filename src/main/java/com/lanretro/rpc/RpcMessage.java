package com.lanretro.rpc;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lanretro.symlog.SymLog;

/**
 * Methods for manipulating Messages used for rpc calls.
 *
 * Messages serve as both the calling API call and the return value.
 * <p>
 * The rpc call is a Message.
 * <ul>
 * <li>what: 1 (API call)</li>
 * <li>replyTo: required field</li>
 * <li>arg1: the calling thread id</li>
 * <li>data "name": the name of the API to call</li>
 * <li>data "pi": the PendingIntent of the caller package</li>
 * <li>data "args": an optional json array of simple data type (String,
 * Number, Boolean, Character, JsonObject, JsonArray, null) matching the args
 * of the called API</li>
 * <li>arg2,data "data",data "done": ignored</li>
 * </ul>
 * <p>
 * The data from the server is
 * <ul>
 * <li>what: 2 (API reply)</li>
 * <li>arg1: the thread id from the incoming message</li>
 * <li>arg2: a sequence id for this thread</li>
 * <li>data "data": json elements representing a simple type</li>
 * <li>data "done": true if this is the last message from this
 * sequence</li>
 * <li>data "name": ignored</li>
 * <li>data "pi": ignored</li>
 * <li>data "args": ignored</li>
 * </ul>
 */
class RpcMessage {
    /** Returns the optional JsonArray */
    static JsonArray getApiArgs(Message msg) {
        // A missing "args" entry or a missing Bundle returns null without logging; only malformed
        // or non-array text is logged.
        String stringArray = getString(msg,"args");
        if (stringArray != null) try {
            JsonParser parser = new JsonParser();
            JsonElement jsonArray = parser.parse(stringArray);
            // Valid JSON that is not an array, such as an object or a bare number, is rejected the
            // same way as unparsable text.
            if (jsonArray.isJsonArray()) {
                return jsonArray.getAsJsonArray();
            }
            else {
                SymLog.e("rpc.RpcMessage","getApiArgs: args not json array");
            }
        }
        catch (JsonParseException e) {
            SymLog.e("rpc.RpcMessage", "getApiArgs: invalid args");
        }
        return null;
    }

    /** Returns the name of the API to call */
    static String getName(Message msg) {
        // Null when the message has no Bundle or no "name" entry.
        return getString(msg,"name");
    }

    /** The arg1 in the request is the calling thread id; the arg1 in
     *  the reply is the same calling thread id */
    static int getArg1(Message msg) {
        return msg.arg1;
    }

    /** In the reply, this is the count of messages, starting with 0
     *  which is the first, and ending with N which is the nth (and
     *  presumably last message from this thread, but let's not be
     *  hasty!). */
    static int getArg2(Message msg) {
        return msg.arg2;
    }

    /** Retrieve the request/reply */
    static JsonElement getApiData(Message msg) {
        // Returns whatever JSON the reply carried, which may be any element, not only an array.
        String reply = getString(msg,"data");
        if (reply != null) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement json = parser.parse(reply);
                // A reply built with null data has no "data" string, so the caller gets null here
                // rather than a JsonNull.
                return json;
            }
            catch (JsonParseException e) {
                SymLog.e("rpc.RpcMessage", "callApi: invalid data");
            }
        }
        return null;
    }

    /** The done field is only meaningful in the reply, not the request */
    static boolean isDone(Message msg) {
        // A message without a Bundle or without a "done" entry counts as done, so a caller waiting
        // on a sequence stops instead of hanging.
        return getBoolean(msg,"done",true);
    }

    /**
     * Every getter reads through a null check on getData(), so a message with no Bundle yields the
     * default instead of throwing.
     */
    static boolean getBoolean(Message msg, String name, boolean dflt) {
        if (msg.getData() != null) {
            return msg.getData().getBoolean(name,dflt);
        }
        return dflt;
    }

    /** Returns the package name for the given Message */
    static String getPendingIntentPackage(Message msg) {
        // Null when "pi" is absent. A Parcelable of another type under "pi" throws
        // ClassCastException here.
        PendingIntent pi = (PendingIntent)getParcelable(msg,"pi");
        // The package comes from the PendingIntent's creator, which the platform fills in, not
        // from a string the caller supplies.
        return pi == null ? null : pi.getCreatorPackage();
    }

    static Parcelable getParcelable(Message msg, String name) {
        if (msg.getData() != null) {
            return msg.getData().getParcelable(name);
        }
        else {
            return null;
        }
    }

    static String getString(Message msg, String name) {
        if (msg.getData() != null) {
            return msg.getData().getString(name);
        }
        return null;
    }

    /**
     * Creates a new message and sets up the Bundle according to the
     * API call.  message.arg1 is the thread id; message.arg2 is
     * initialized to 0.  The data's name is set to the
     * API name, the data's args are the JsonArray of the simple Java
     * objects.
     * @param pi is the pending intent of the package calling the service
     * @param calling is the messenger used for replies
     * @param tid thread id of the thread calling this method
     * @param name the name of the API
     * @param args simple java objects to be converted to a JsonArray:
     * String, Number, Boolean, Character, JsonObject, JsonArray, null
     */
    static Message obtainMessage(PendingIntent pi, Messenger calling, int tid, String name, Object...args) {
        // what=1 marks an API call. arg1 carries the caller's thread id so the reply can be routed
        // back. arg2 starts at 0.
        Message msg = Message.obtain(null,1,tid,0);
        Bundle data = new Bundle();
        data.putString("name",name);
        data.putParcelable("pi",pi);
        JsonArray jargs = new JsonArray();
        for(Object arg : args) {
            // Null is added as a JSON null, so argument positions stay aligned with the called
            // API's parameters.
            if (arg == null) jargs.add((JsonElement)arg);
            else if (arg instanceof Number) jargs.add((Number)arg);
            else if (arg instanceof Boolean) jargs.add((Boolean)arg);
            else if (arg instanceof Character) jargs.add((Character)arg);
            else if (arg instanceof String) jargs.add((String)arg);
            else if (arg instanceof JsonObject) jargs.add((JsonObject)arg);
            else if (arg instanceof JsonArray) jargs.add((JsonArray)arg);
            else SymLog.w("rpc.RpcMessage","obtainMessage: unknown arg type "+arg);
        }
        // Args are stored as JSON text, not as a Parcelable, and are parsed back by getApiArgs.
        data.putString("args",jargs.toString());
        msg.setData(data);
        // The reply path depends on replyTo; reply() sends to it without checking for null.
        msg.replyTo = calling;
        return msg;
    }

    static Message buildReply(Message request, int seq, JsonElement data, boolean isDone) {
        // what=2 marks a reply. arg1 echoes the request's thread id and arg2 is the per-thread
        // sequence number.
        Message msg = Message.obtain(null,2,request.arg1,seq);
        Bundle b = new Bundle();
        // A null result stores a null string, which getApiData reads back as null.
        b.putString("data",data == null ? null : data.toString());
        b.putBoolean("done",isDone);
        msg.setData(b);
        return msg;
    }

    /** Returns true if the send was successful. */
    static boolean send(Messenger messenger, Message msg) {
        try {
            // A RemoteException, for example when the receiving process has died, is reported as
            // false rather than thrown.
            messenger.send(msg);
            return true;
        }
        catch (RemoteException e) {
            SymLog.w("rpc.RpcMessage","send: error sending message "+e);
            return false;
        }
    }

    /**
     * The sequence number and the done flag are the caller's to manage; nothing here checks their
     * order.
     */
    static boolean reply(Message request, int seq, JsonElement result, boolean isDone) {
        Message msg = buildReply(request, seq, result, isDone);
        return send(request.replyTo,msg);
    }

}
