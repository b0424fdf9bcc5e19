package com.lanretro.symlog;

public final class R {
    private R() {}
}
