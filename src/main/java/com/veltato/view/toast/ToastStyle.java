package com.veltato.view.toast;

/**
 * Look of a toast shown by ToastUtils: each style is a background colour.
 */
public enum ToastStyle {
    DEFAULT(0xCC333333), ERROR(0xE6E53935), INFO(0xE61E88E5), NORMAL(0xCC666666), orange(0xE6FF8C00);

    final int color;

    ToastStyle(int color) {
        this.color = color;
    }
}
