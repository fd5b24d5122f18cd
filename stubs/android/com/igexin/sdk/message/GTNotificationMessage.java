// Plain stand-in for the Getui push SDK, written for this project from the app's own calls (the SDK is not served here).
package com.igexin.sdk.message;

/** A notification shown by the push service; the app reads nothing from it. */
public class GTNotificationMessage {
}
