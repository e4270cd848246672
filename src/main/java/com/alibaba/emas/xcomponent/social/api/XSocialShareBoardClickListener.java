/*
 * Receives the platform picked on a board shown by showShareBoard.
 */
package com.alibaba.emas.xcomponent.social.api;

import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;

public interface XSocialShareBoardClickListener {

    public void onShareBoardClicked(final XSocialPlatform platform);
}
