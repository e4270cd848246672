/*
 * Stand-in for the maker's API-gateway client (not the real SDK): a request, the API name and
 * version it calls and its string parameters.
 */
package mtopsdk.mtop.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class MtopRequest {
    private final String apiName;
    private final String version;
    private final Map<String, String> data = new LinkedHashMap<>();

    public MtopRequest(String apiName, String version) {
        this.apiName = apiName;
        this.version = version;
    }

    public MtopRequest put(String key, String value) {
        data.put(key, value);
        return this;
    }

    public String getApiName() {
        return apiName;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, String> getData() {
        return data;
    }
}
