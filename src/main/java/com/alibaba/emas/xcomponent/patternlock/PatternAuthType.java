/*
 * Source-only annotation for int parameters; its constants name the three pattern screen modes:
 * set a new pattern, verify it, or change it.
 */
package com.alibaba.emas.xcomponent.patternlock;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能描述: 手势密码页面的业务类型
 * <p/>
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER})
public @interface PatternAuthType {
    int AUTH_SETTING = 1;
    int AUTH_IDENTIFY = 2;
    int AUTH_CHANGEAUTH = 3;
}
