/*
 * Listens for WebView events and reports event 1009 as a business error through AliHaAdapter.
 * onEvent reads four arguments from args in a fixed order: source name, message, line number and
 * detail. sendJsError puts them into a BizErrorInfo of type H5_ERROR with content aggregation.
 * That event gets a true result, and every other event gets false.
 */
package com.melmeno.hybrid.filter;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.service.bizError.BizErrorInfo;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;

/**
 * 收到JS错误事件(1009)时，以H5_ERROR业务错误的形式上报
 */
public class EmasJSErrorClientFilter implements WVEventListener {

    @Override
    public WVEventResult onEvent(int id, WVEventContext webViewContext, Object... args) {
        // Events with a null url are passed over, even when the id is 1009.
        if(id == 1009 && webViewContext.url != null) {
            if (!webViewContext.url.startsWith("http")) {
                TaoLog.w("EmasHybrid", "request resource url is not start with http, may be error occur !");
            }
            TaoLog.d("EmasHybrid", "received js error under url: " + webViewContext.url);
            // The casts fix the argument layout: args[0] source name, args[1] message, args[2] an
            // Integer line number, args[3] detail; a different layout throws here, outside
            // sendJsError's try.
            sendJsError(webViewContext, (String) args[0], (String) args[1], (Integer) args[2], (String) args[3]);
            return new WVEventResult(true, null);
        }
        return new WVEventResult(false);
    }

    private void sendJsError(WVEventContext webViewContext, String sourceName, String message,
                             Integer lineNumber, String detail) {
        try {
            BizErrorInfo info = new BizErrorInfo();
            info.businessType = "H5_ERROR";
            info.aggregationType = AggregationType.CONTENT;
            if (!TextUtils.isEmpty(detail)) {
                String code = exceptionUrl(detail);
                info.exceptionCode = code.length() > 1024 ? code.substring(0, 1024) : code;
                info.exceptionDetail = detail;
            } else {
                // Without detail, code and detail stay unset, but the report is still sent.
                TaoLog.e("EmasHybrid", "bundle url is null");
            }
            if (lineNumber != null) {
                info.exceptionArg1 = String.valueOf(lineNumber);
            }
            if (sourceName != null) {
                info.exceptionArg2 = sourceName;
            }
            if (message != null) {
                info.exceptionArg3 = message;
            }
            // Records the thread that delivered the event.
            info.thread = Thread.currentThread();

            // The context comes from the event's WebView; any exception while building or sending
            // the report is logged and not rethrown.
            AliHaAdapter.getInstance().bizErrorService.sendBizError(webViewContext.webView.getContext(), info);
            TaoLog.d("EmasHybrid", "send error message " + sourceName);
        } catch (Exception e) {
            TaoLog.e("EmasHybrid", "build H5 js error callback data err", e);
        }
    }

    private String exceptionUrl(String url){
        if(url.startsWith("https:")){
            return url.substring(8);
        } else if(url.startsWith("http:")){
            return url.substring(7);
        }
        return url;
    }

}
