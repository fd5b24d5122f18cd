/*
 * Holds one permission name constant, built by joining two string literals.
 */
package com.veltato.paipaidudit;

public final class PermissionConstants
{
    public static final class GetuiPermissionHolder
    {
        public final static String GETUI_PERMISSION = "getui.permission.GetuiService." + "com.veltato.paipaidudit";
    }

}
