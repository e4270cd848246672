/*
 * Stand-in for the maker's crash and business-error reporting service (not the real SDK): takes a
 * business error report and logs it under the tag "AliHaBizError"; nothing is uploaded.
 */
package com.alibaba.ha.adapter.service.bizError;

import android.content.Context;
import android.util.Log;

public class BizErrorService {
    public static final String TAG = "AliHaBizError";

    /** @return false when the report has no business type */
    public boolean sendBizError(Context context, BizErrorInfo info) {
        if (info == null || info.businessType == null) {
            return false;
        }
        Log.e(TAG, info.businessType + " " + info.aggregationType + " code=" + info.exceptionCode
                + " arg1=" + info.exceptionArg1 + " arg2=" + info.exceptionArg2 + " arg3=" + info.exceptionArg3
                + " thread=" + (info.thread == null ? null : info.thread.getName())
                + " detail=" + info.exceptionDetail);
        return true;
    }
}
