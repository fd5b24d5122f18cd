/*
 * Holds API version labels as static strings that callers read by field name.
 */
package com.veltato.bean;

/**
 * Version: 版本类型
 */
public class Version {

    public static String v1  = "v1";
    public static String v11 = "v1.1";
    public static String v16 = "v1.6";
    public static String v17 = "v1.7";
    public static String v18 = "v1.8";

}
