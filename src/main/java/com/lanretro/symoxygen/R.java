package com.lanretro.symoxygen;

public final class R {
    private R() {
    }
}
