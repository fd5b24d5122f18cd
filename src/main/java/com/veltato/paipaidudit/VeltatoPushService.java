/*
 * Reuses the push SDK's PushService unchanged under the app's own class.
 */
package com.veltato.paipaidudit;

import com.igexin.sdk.PushService;

public class VeltatoPushService extends PushService {
	 
}
