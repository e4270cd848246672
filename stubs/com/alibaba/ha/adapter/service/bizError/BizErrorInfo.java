/*
 * Stand-in for the maker's crash and business-error reporting service (not the real SDK): one
 * business error report.
 */
package com.alibaba.ha.adapter.service.bizError;

import com.alibaba.ha.bizerrorreporter.module.AggregationType;

public class BizErrorInfo {
    public String businessType;
    public AggregationType aggregationType;
    public String exceptionCode;
    public String exceptionDetail;
    public String exceptionArg1;
    public String exceptionArg2;
    public String exceptionArg3;
    public Thread thread;
}
