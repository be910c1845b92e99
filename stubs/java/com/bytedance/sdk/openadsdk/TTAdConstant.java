/*
 * Stand-in for the Pangle (CSJ) ad SDK's constants (see TTAdSdk): video orientations and the
 * show scene.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private TTAdConstant() {
    }

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
