/*
 * Stand-in for the Ipaynow payment plug-in's result receiver (see IpaynowPlugin).
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams response);
}
