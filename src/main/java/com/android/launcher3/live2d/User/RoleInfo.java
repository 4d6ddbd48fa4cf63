/*
 * Holds one character offer as parsed from the server: archive file details, two image paths,
 * texts, id, price, purchase flag and usage data. Public fields start as empty strings, zero,
 * false or "0", so unset values are never null.
 */
package com.android.launcher3.live2d.User;

public class RoleInfo {
    public String filenameZip = "";//文件名称
    public String md5Zip = "";//文件MD5
    public long sizeZip = 0;//文件大小
    public String bigimgurl = "";//大头像路径
    public String preimgurl = "";//小头像路径
    public String desc = "";//商品描述
    public String name = "";// 商品名称
    public String title = "";// 显示名
    public String id = "0";//商品ID
    public int price = 0;//商品价格
    public boolean isBuy = false;//是否已购买
    public int count = 0;//商品已使用次数
    public long lastusetime = 0;//商品上次使用时间

    /**
     * Null until setRoleStatus is called; unlike the public fields it has no default.
     */
    private RoleStatus roleStatus;
    private boolean isSelect = false;//是否选中

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public RoleStatus getRoleStatus() {
        return roleStatus;
    }

    public void setRoleStatus(RoleStatus roleStatus) {
        this.roleStatus = roleStatus;
    }
}
