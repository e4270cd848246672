/*
 * Stand-in for the maker's API-gateway client (not the real SDK): the listener types of a call.
 */
package mtopsdk.mtop.common;

public class MtopCallback {
    public interface MtopFinishListener {
        /** context is the request that finished. */
        void onFinished(MtopFinishEvent event, Object context);
    }
}
