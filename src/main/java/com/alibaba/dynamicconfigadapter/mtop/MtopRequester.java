/*
 * Sends Weex config requests through the Mtop SDK under the business type dynamicConfig and
 * returns the response body as a string, either blocking or through a ResponseListener. Each
 * instance checks at construction whether the Mtop class can be loaded and obtains an Mtop
 * instance for DefaultDynamicSDKEngine.appContext. If either step fails, mtop stays null and both
 * request methods return without sending anything.
 */
package com.alibaba.dynamicconfigadapter.mtop;

import com.alibaba.dynamic.data.ErrorCode;
import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;
import com.alibaba.dynamicconfigadapter.weex.WeexConfigRequest;

import java.util.HashMap;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class MtopRequester {

    public interface ResponseListener {
        void onResponse(boolean success, String value);
    }

    private final String BIZ_TYPE = "dynamicConfig";
    private Mtop mtop;
    private Boolean mtopAvailable;
    public MtopRequester() {
        // mtopAvailable is an instance field that starts null, so this check runs for every new
        // requester; referencing Mtop.class when the library is absent throws an Error, which is
        // why Throwable is caught.
        if (mtopAvailable == null) {
            //是否有mtop服务
            try {
                Class.forName(Mtop.class.getName());
                mtopAvailable = true;
            } catch (Throwable e) {
                mtopAvailable = false;
            }
        }
        if (!mtopAvailable) {
            return;
        }

        try {
            // Depends on initSdk having stored appContext first.
            mtop = Mtop.instance(DefaultDynamicSDKEngine.appContext);
        } catch (Exception e) {
            mtopAvailable = false;
            mtop = null;
        }
    }

    /**
     * 同步Mtop请求
     */
    public String requestSync(WeexConfigRequest.WeexConfigMtopRequest weexConfigRequest) {
        if (weexConfigRequest == null || mtop == null) {
            return null;
        }
        String result = null;
        MtopResponse response = mtop.build(weexConfigRequest, BIZ_TYPE).syncRequest();
        // On success the body is decoded with the platform default charset, or becomes an empty
        // string when there are no bytes; on failure a config event with ERROR_MTOP_ERROR goes
        // through the engine and null is returned.
        if (response.isApiSuccess()) {
            result = response.getBytedata() == null ? "" : new String(response.getBytedata());
        } else {
            final HashMap<String, String> errorArg = new HashMap<String, String>();
            errorArg.put("MtopSuccess", "" + response.isApiSuccess());
            errorArg.put("MtopResult", response.getBytedata() == null ? "" : new String(response.getBytedata()));

            DefaultDynamicSDKEngine.getInstance().userTrackCommitFail("config", errorArg,
                    ErrorCode.ERROR_MTOP_ERROR);
        }
        return result;
    }

    /**
     * 异步获取Mtop的数据
     */
    public void requestAsync(WeexConfigRequest.WeexConfigMtopRequest weexConfigRequest, final ResponseListener listener) {
        // With a null argument or no Mtop instance, the listener is never called.
        if (weexConfigRequest == null || listener == null || mtop == null) {
            return;
        }

        mtop.build(weexConfigRequest, BIZ_TYPE).addListener(new MtopCallback.MtopFinishListener() {
            @Override
            public void onFinished(MtopFinishEvent mtopFinishEvent, Object o) {
                MtopResponse response = mtopFinishEvent.mtopResponse;
                boolean success = response.isApiSuccess();
                String result = response.getBytedata() == null? "" : new String(response.getBytedata());
                listener.onResponse(success, result);
            }
        }).asyncRequest();
    }
}
