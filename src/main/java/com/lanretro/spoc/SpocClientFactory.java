package com.lanretro.spoc;

/**
 * Instantiate SpocClient impl instance
 *
 */
public class SpocClientFactory {
  private static SpocClientImpl instance = null;
  /**
   * Creates one SpocClientImpl on the first call and returns that same object on every later call.
   */
  public static SpocClient make() {
    if(instance == null) {
      instance = new SpocClientImpl();
    }
    return instance;
  }
}
