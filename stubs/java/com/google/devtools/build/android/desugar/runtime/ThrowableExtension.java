/*
 * Stand-in: the desugar tool injects this class into a build; no registry serves it.
 * It hands on to Throwable.printStackTrace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
