/*
 * Stand-in for the maker's offline package cache (not the real SDK): the installed package's name,
 * version and sequence.
 */
package com.taobao.zcache.packageapp.zipapp.data;

public class ZipAppInfo {
    public String name;
    public String installedVersion;
    public long installedSeq;
}
