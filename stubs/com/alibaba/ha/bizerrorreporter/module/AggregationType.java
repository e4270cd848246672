/*
 * Stand-in for the maker's crash and business-error reporting service (not the real SDK): how
 * reports of one business type are grouped.
 */
package com.alibaba.ha.bizerrorreporter.module;

public enum AggregationType {
    CONTENT
}
