package com.midazo.s88gasia;

/**
 * 构建配置类
 * 存储应用的构建时配置信息
 */
public final class BuildConfig {
    /** 是否为调试版本的标志 */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    /** 应用程序ID */
    public static final String APPLICATION_ID = "com.kg.s88gasia";
    /** 构建类型 */
    public static final String BUILD_TYPE = "debug";
    /** 版本代码 */
    public static final int VERSION_CODE = 1;
    /** 版本名称 */
    public static final String VERSION_NAME = "1.1.3";
}
