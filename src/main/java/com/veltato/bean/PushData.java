/*
 * Mutable carrier for one push notification: push type, title, message text or link in
 * contentOrUrl, description, and a screen-wake flag. It also holds the message id, local time,
 * type and device that Message carries. The class has only the nine-argument constructor, so every
 * instance starts from caller-supplied values, and the setters change fields afterwards.
 */
package com.veltato.bean;

/**
 * Push Info
 */
public class PushData {
    private int pushType;// 推送类型
    private String title; // 自定义消息标题
    private String contentOrUrl; // 消息内容类型为消息时：消息内容；为链接时：所需链接
    /**
     * The empty-string initializer runs before the constructor body, and the only constructor
     * always overwrites it. describe is therefore null whenever the caller passes null.
     */
    private String describe = ""; // 自定义消息描述
    private boolean isWake; // 是否点亮屏幕
    /**
     * fee is a long here but an int in Message. Copying a PushData fee into a Message needs a
     * cast, and the cast drops bits above the int range.
     */
    private long fee;// 用来标记一次消息的id
    private long time;// 消息本地产生时间
    private int type;// 消息类型
    private String device;

    public PushData(int pushType, String title, String contentOrUrl, String describe,
                    boolean isWake, long fee, long time, int type, String device) {
        super();
        this.pushType = pushType;
        this.title = title;
        this.contentOrUrl = contentOrUrl;
        this.describe = describe;
        this.isWake = isWake;
        this.fee = fee;
        this.time = time;
        this.type = type;
        this.device = device;
    }

    public String getContentOrUrl() {
        return contentOrUrl;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDevice() {
        return device;
    }

    public long getFee() {
        return fee;
    }

    public int getPushType() {
        return pushType;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * The boolean getter is named isWake and the setter setWake, so bean introspection sees a
     * property called wake, not isWake.
     */
    public boolean isWake() {
        return isWake;
    }

    public void setContentOrUrl(String contentOrUrl) {
        this.contentOrUrl = contentOrUrl;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWake(boolean isWake) {
        this.isWake = isWake;
    }

    @Override
    public String toString() {
        return "PushData{" + "pushType=" + pushType + ", title='" + title + '\'' + ", contentOrUrl='"
               + contentOrUrl + '\'' + ", describe='" + describe + '\'' + ", isWake=" + isWake
               + ", fee=" + fee + ", time=" + time + ", type=" + type + ", device='" + device + '\''
               + '}';
    }
}
