/*
 * Stand-in for the social share and sign-in service (not the real SDK): a platform as the share
 * board shows it.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
