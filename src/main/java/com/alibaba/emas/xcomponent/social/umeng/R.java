package com.alibaba.emas.xcomponent.social.umeng;

public final class R {
    private R() {}
}
