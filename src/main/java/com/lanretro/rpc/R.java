package com.lanretro.rpc;

public final class R {
  private R() {
  }
}
