/*
 * Stand-in for the maker's API-gateway client (not the real SDK): a finished call and its answer.
 */
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishEvent {
    public final MtopResponse mtopResponse;

    public MtopFinishEvent(MtopResponse mtopResponse) {
        this.mtopResponse = mtopResponse;
    }
}
