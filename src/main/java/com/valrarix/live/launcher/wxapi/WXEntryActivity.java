/*
 * Inherits every behaviour from the Umeng social WXCallbackActivity and adds nothing of its own.
 */
package com.valrarix.live.launcher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
