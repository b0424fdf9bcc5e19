package com.lanretro.idsafe.remoteunlock.model;

/**
 * Empty Schema
 */
public class Empty {
}
