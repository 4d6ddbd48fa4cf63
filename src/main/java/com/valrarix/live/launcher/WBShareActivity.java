/*
 * Empty subclass that declares the share SDK's callback activity in this package.
 */
package com.valrarix.live.launcher;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
