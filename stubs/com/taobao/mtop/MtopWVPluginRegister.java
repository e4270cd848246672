/*
 * Stand-in for the maker's API-gateway client's web-container bridge (not the real SDK): registers
 * MtopWVPlugin with the WindVane container under the name "MtopWVPlugin".
 */
package com.taobao.mtop;

import android.taobao.windvane.jsbridge.WVPluginManager;

public class MtopWVPluginRegister {
    public static final String NAME = "MtopWVPlugin";

    public static void register() {
        WVPluginManager.registerPlugin(NAME, MtopWVPlugin.class);
    }
}
