/*
 * A lazily created singleton whose getModelName returns the model code as decimal text, whatever
 * the context; for example, 7 gives "7".
 */
package com.veltato.utils;

import android.content.Context;

/**
 * 设备型号的显示名。代码和资源里没有型号编号到名称的对照表，所以显示服务端给的型号编号本身。
 */
public class DeviceModelHelper {
    private static DeviceModelHelper instance;

    private DeviceModelHelper() {
    }

    public static synchronized DeviceModelHelper getInstance() {
        if (instance == null) {
            instance = new DeviceModelHelper();
        }
        return instance;
    }

    public String getModelName(Context context, int modelType) {
        return String.valueOf(modelType);
    }
}
