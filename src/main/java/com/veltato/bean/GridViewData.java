/*
 * Holds one grid menu entry, pairing an int image resource id with a display name through getters
 * and setters.
 */
package com.veltato.bean;

/**
 * 首页宫格菜单项：图标资源和名称。
 */
public class GridViewData {
    private int image;
    private String name;

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
