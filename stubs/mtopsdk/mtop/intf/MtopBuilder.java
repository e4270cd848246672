/*
 * Stand-in for the maker's API-gateway client (not the real SDK): one call to the gateway. It
 * POSTs the request's parameters as JSON (form field "data", with "bizType") to
 * <gateway>/<api name>/<version>/; a 2xx answer is an API success and its body the byte data.
 */
package mtopsdk.mtop.intf;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MtopBuilder {
    private final Mtop mtop;
    private final MtopRequest request;
    private final String bizType;
    private MtopCallback.MtopFinishListener listener;

    MtopBuilder(Mtop mtop, MtopRequest request, String bizType) {
        this.mtop = mtop;
        this.request = request;
        this.bizType = bizType;
    }

    public MtopBuilder addListener(MtopCallback.MtopFinishListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopResponse syncRequest() {
        try (Response response = Mtop.CLIENT.newCall(httpRequest()).execute()) {
            return toMtopResponse(response);
        } catch (IOException e) {
            return new MtopResponse(false, null);
        }
    }

    /** Sends the request in the background and tells the listener (on that thread) when it ends. */
    public void asyncRequest() {
        Mtop.CLIENT.newCall(httpRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(new MtopResponse(false, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    finish(toMtopResponse(r));
                }
            }
        });
    }

    private void finish(MtopResponse response) {
        if (listener != null) {
            listener.onFinished(new MtopFinishEvent(response), request);
        }
    }

    private Request httpRequest() {
        FormBody.Builder form = new FormBody.Builder().add("data", JSON.toJSONString(request.getData()));
        if (bizType != null) {
            form.add("bizType", bizType);
        }
        return new Request.Builder()
                .url(mtop.gateway.newBuilder().addPathSegment(request.getApiName())
                        .addPathSegment(request.getVersion()).addPathSegment("").build())
                .post(form.build())
                .build();
    }

    private static MtopResponse toMtopResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        byte[] bytes = body == null ? null : body.bytes();
        return new MtopResponse(response.isSuccessful(), bytes);
    }
}
