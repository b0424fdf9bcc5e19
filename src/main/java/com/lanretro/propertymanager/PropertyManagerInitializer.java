/*
 * Runs PropertyManager.init through the AndroidX App Startup library and reports success as true.
 * The empty dependency list means no other initializer has to run first.
 */
package com.lanretro.propertymanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.ArrayList;
import java.util.List;

public class PropertyManagerInitializer implements Initializer<Boolean> {

  @Override
  @NonNull
  public List<Class<? extends Initializer<?>>> dependencies() {
    return new ArrayList<>();
  }

  @Override
  @NonNull
  public Boolean create(@NonNull Context context) {
    // App Startup calls create on the main thread, which init requires, and a repeated init
    // returns early.
    PropertyManager.init(context);
    return true;
  }
}
