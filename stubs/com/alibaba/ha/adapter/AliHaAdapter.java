/*
 * Stand-in for the maker's crash and business-error reporting service (not the real SDK): the entry
 * that holds its business-error service.
 */
package com.alibaba.ha.adapter;

import com.alibaba.ha.adapter.service.bizError.BizErrorService;

public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    public final BizErrorService bizErrorService = new BizErrorService();

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }
}
