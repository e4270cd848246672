/*
 * Names the local broadcast the pattern screen sends on each outcome: the action string, the int
 * extra key, and the result codes.
 */
package com.alibaba.emas.xcomponent.patternlock;

public interface PatternLockAction {
    String ACTION = "com.alibaba.emas.xcomponent.patternlock.broadcast.ACTION";
    String KEY = "key_pattern_lock_action_code";

    // 手势设置结果
    int CODE_SET_SUCC = 0;
    int CODE_SET_FAIL = 1;

    // 手势修改结果
    int CODE_CHANGE_FAIL = 2;

    // 手势验证结果
    int CODE_AUTH_SUCC = 3;
    int CODE_AUTH_FAIL = 4;

    int CODE_UNKNOWN = 255;
}
