/*
 * Callbacks for the four swipe directions, each given the Context the gesture happened in.
 */
package com.valrarix.live2d.custom;

import android.content.Context;

/**
 * 滑动手势事件
 */
public interface OnTouchFuncEvent {

    void onTouchLeftEvent(Context context);

    void onTouchRightEvent(Context context);

    void onTouchUpEvent(Context context);

    void onTouchDownEvent(Context context);
}
