/*
 * Stand-in for the Kuaishou attribution SDK's server kinds (see TurboAgent).
 */
package com.kwai.monitor.log;

public enum ServerType {
    DedicatedServer, MixtureServer
}
