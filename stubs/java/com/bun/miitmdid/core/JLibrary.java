/*
 * Stand-in for the MSA device identifier SDK's native loader: the stand-in has no native part, so
 * there is nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
