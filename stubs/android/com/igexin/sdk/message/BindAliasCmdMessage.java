// Plain stand-in for the Getui push SDK, written for this project from the app's own calls (the SDK is not served here).
package com.igexin.sdk.message;

/** Result of binding an alias. */
public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(int action, String sn, String code) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
