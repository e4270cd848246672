/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): a storage answer, the key and
 * its value.
 */
package com.alibaba.dynamic.data;

public class StorageResultData {
    public String key;
    public String data;
}
