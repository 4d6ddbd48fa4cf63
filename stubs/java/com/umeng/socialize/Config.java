// Stand-in for the Umeng share SDK's configuration.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
