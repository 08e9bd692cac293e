/*
 * Callback taking any number of untyped arguments, usable as a lambda.
 */
package com.norraVik.misc;

public interface VarargsCallback {
    void invoke(Object... args);
}
