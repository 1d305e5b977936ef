// Stand-in for com.youth.banner 1.4.x (not served): the style and gravity constants the project uses.
package com.youth.banner;

public class BannerConfig
{
    public static final int NOT_INDICATOR = 0;
    public static final int CENTER = 6;
}
