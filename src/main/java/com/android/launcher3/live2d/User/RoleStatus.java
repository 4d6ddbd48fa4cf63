package com.android.launcher3.live2d.User;

public enum RoleStatus {
    NeedDown,//需要下载
    NeedBuy,//需要购买
    CanUse,//可直接使用
    Using//当前正在使用
}
