package com.tordalia.woxingtong;

/*=====================================================
说明：       定义默认配置  
=====================================================*/
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
