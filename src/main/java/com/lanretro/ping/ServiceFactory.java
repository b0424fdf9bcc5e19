/*
 * Hands out the objects the ping code works with from one factory instance built when the class
 * loads. The PingClient, PingDatabase and PingPreferences methods build a new object on each call.
 * The machine identifier and ping controller are passed through from their own getInstance
 * methods.
 */
package com.lanretro.ping;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanretro.android.machineidentifier.MachineIdentifier;

/**
 * Purpose:
 * 1) Creates instances for each of the required classes for Ping
 * 2) Maintains a singleton ServiceFactory object
 */
class ServiceFactory {
    private static ServiceFactory instance;

    static {
        // Runs in the static initializer, so getInstance returns this object from the first access
        // on.
        instance = new ServiceFactory();
    }

    static ServiceFactory getInstance() {
        return instance;
    }


    MachineIdentifier getMachineIdentifier() {
        return MachineIdentifier.getInstance();
    }


    PingClient createConfigStore() {
        PingClient pingClient = new PingClient();
        return pingClient;
    }

    /**
     * The context is not used; the controller comes from PingController.getInstance.
     */
    PingController createStorageFactory(@NonNull Context context) {
        PingController pingController = PingController.getInstance();
        return pingController;
    }

    PingDatabase createContextHolder(@NonNull Context context) {
        PingDatabase pingDatabase = new PingDatabase(context);
        return pingDatabase;
    }

    PingPreferences createSession(@NonNull Context context) {
        PingPreferences pingPreferences = new PingPreferences(context);
        return pingPreferences;
    }

}
