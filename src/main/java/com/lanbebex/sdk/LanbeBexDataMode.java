/*
 * Names the three occasions for reporting role data.
 */
package com.lanbebex.sdk;

/**
 * 角色数据上报场景
 */
public enum LanbeBexDataMode {
    CREATE_ROLE,
    ENTER_SERVER,
    LEVEL_UPDATE
}
