/*
 * Marker interface that declares no methods; implementing it only tags a type.
 */
package com.alibaba.emas.xcomponent.patternlock;

public interface PatternView {

}
