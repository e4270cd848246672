/*
 * Stand-in for the maker's API-gateway client (not the real SDK): the gateway's answer. The API
 * succeeded when the gateway answered 2xx; the byte data is the body (null when none arrived).
 */
package mtopsdk.mtop.domain;

public class MtopResponse {
    private final boolean apiSuccess;
    private final byte[] bytedata;

    public MtopResponse(boolean apiSuccess, byte[] bytedata) {
        this.apiSuccess = apiSuccess;
        this.bytedata = bytedata;
    }

    public boolean isApiSuccess() {
        return apiSuccess;
    }

    public byte[] getBytedata() {
        return bytedata;
    }
}
