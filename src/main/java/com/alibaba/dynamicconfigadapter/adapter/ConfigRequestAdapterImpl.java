/*
 * Fetches the Weex URL configuration over Mtop and turns the response body into a
 * DynamicUrlConfig, in a blocking form and a callback form; both build the request with
 * WeexConfigRequest.getRequest and parse it with WeexConfigTransformer.
 */
package com.alibaba.dynamicconfigadapter.adapter;

import com.alibaba.dynamic.action.adapter.ConfigRequestAdapter;
import com.alibaba.dynamic.data.DynamicUrlConfig;
import com.alibaba.dynamicconfigadapter.mtop.MtopRequester;
import com.alibaba.dynamicconfigadapter.weex.WeexConfigRequest;
import com.alibaba.dynamicconfigadapter.weex.WeexConfigTransformer;

public class ConfigRequestAdapterImpl implements ConfigRequestAdapter {

    @Override
    public DynamicUrlConfig request() {
        String result = new MtopRequester().requestSync(WeexConfigRequest.getRequest());
        return WeexConfigTransformer.getConfigFromString(result);
    }

    @Override
    public void requestAsync(final OnResultReceivedListener listener) {
        new MtopRequester().requestAsync(WeexConfigRequest.getRequest(), new MtopRequester.ResponseListener() {
            @Override
            public void onResponse(boolean success, String s) {
                // A failed call and a body that the transformer cannot turn into a config both
                // reach the listener as false with a null config.
                if (!success) {
                    listener.onReceived(false, null);
                    return;
                }
                DynamicUrlConfig config = WeexConfigTransformer.getConfigFromString(s);
                listener.onReceived(config != null, config);
            }
        });
    }
}
