/*
 * Stand-in for the maker's API-gateway client (not the real SDK): a small replacement that sends
 * each request over HTTP to the gateway named by the EMAS options the app start loads
 * (MTOP.Domain, over http when UseHttp is set, else https). There is no fixed address.
 */
package mtopsdk.mtop.intf;

import android.content.Context;
import android.text.TextUtils;

import com.melmeno.lib.common.EmasClient;
import com.melmeno.lib.common.EmasOptions;

import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.domain.MtopRequest;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class Mtop {
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    final HttpUrl gateway;

    private Mtop(HttpUrl gateway) {
        this.gateway = gateway;
    }

    /** Throws IllegalStateException when the EMAS client is not started or names no gateway. */
    public static Mtop instance(Context context) {
        EmasOptions options = EmasClient.getInstance().getOptions();
        String domain = options.MTOP == null ? null : options.MTOP.Domain;
        HttpUrl gateway = TextUtils.isEmpty(domain) ? null
                : HttpUrl.parse((options.UseHttp ? "http://" : "https://") + domain + "/");
        if (gateway == null) {
            throw new IllegalStateException("no API gateway in the EMAS options: " + domain);
        }
        return new Mtop(gateway);
    }

    public MtopBuilder build(MtopRequest request, String bizType) {
        return new MtopBuilder(this, request, bizType);
    }
}
