package com.valrarix.live.live2d.utils;

/**
 * 解压消息: type 1 进度, 2 失败 (msg 为原因), 3 完成.
 */
public class ZipMsgInfo {
    public int type;
    public String msg;

    public ZipMsgInfo(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
