/*
 * Listens to container events, and for event 1010 on a URL looks up EmasHybrid's record for that
 * URL and answers with its old URL, at most once per record. Every other event, and any case
 * without a usable record, gets a not-handled result.
 */
package com.melmeno.hybrid.filter;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.melmeno.hybrid.EmasHybrid;

/**
 * 动态url加载失败(事件1010)时，回退到原始url
 */
public class EmasDynamicClientFilter implements WVEventListener{

    @Override
    public WVEventResult onEvent(int id, WVEventContext webViewContext, Object... args) {
        if (id == 1010 && webViewContext.url != null) {
            // Only a warning: a non-http URL is still looked up.
            if (!webViewContext.url.startsWith("http")) {
                TaoLog.w("EmasHybrid", "request resource url is not start with http, may be error occur !");
            }
            TaoLog.d("EmasHybrid", "dynamic fail for url: " + webViewContext.url);
            EmasHybrid.DynamicUrlInfo info = EmasHybrid.getInstance().getDynamicUrlInfoByUrl(webViewContext.url);
            // Needs a record that is not yet restored and has a non-empty old URL; otherwise the
            // method falls through to the false result.
            if (info != null && !info.isRestored() && !TextUtils.isEmpty(info.getOldUrl())) {
                //只回退一次，避免原始url再次失败时重复处理
                info.setRestored(true);
                // The handled result carries the old URL as its data.
                return new WVEventResult(true, info.getOldUrl());
            }
        }
        return new WVEventResult(false);
    }

}
