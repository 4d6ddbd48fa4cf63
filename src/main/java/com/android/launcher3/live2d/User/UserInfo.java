/*
 * Holds one user's account state in memory: login flag, profile fields, points, daily count, owned
 * roles and the current role id. setUserInfo fills the profile and turns the login flag on.
 * setCurcharid marks the matching role as selected, so it must run after the role list has been
 * filled.
 */
package com.android.launcher3.live2d.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息类
 */
public class UserInfo {

    //是否登陆
    private boolean isLogin = false;

    //头像
    private String avater;

    private String certkey;
    //手机号码
    private String accountNo;
    //昵称
    private String niceName;
    //密码
    private String password;

    /**
     * Points value, read and written through getPayNum and setPayNum.
     */
    private int empiric;
    private int todaynum;

    //使用角色
    private List<RoleInfo> useRoles;
    //当前使用的角色
    private int curcharid;


    /**
     * Marks the user logged in whatever values are passed, empty strings included.
     */
    public void setUserInfo(String accountNo, String password, String niceName, String avater, String certkey, int empiric, int todaynum) {
        this.isLogin = true;

        this.accountNo = accountNo;
        this.password = password;
        this.niceName = niceName;
        this.avater = avater;
        this.certkey = certkey;
        this.empiric = empiric;
        this.todaynum = todaynum;
    }

    public int getPayNum() {
        return empiric;
    }

    public void setPayNum(int empiric) {
        this.empiric = empiric;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getPassword() {
        return password;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public int getTodaynum() {
        return todaynum;
    }

    public void setTodaynum(int todaynum) {
        this.todaynum = todaynum;
    }

    public String getCertkey() {
        return certkey;
    }

    public void setCertkey(String certkey) {
        this.certkey = certkey;
    }

    public List<RoleInfo> getUseRoles() {
        return useRoles;
    }

    public void setUseRoles(List<RoleInfo> useRoles) {
        this.useRoles = useRoles;
    }

    /**
     * Starts logged out with empty strings and an empty role list, so getUseRoles returns a list
     * until setUseRoles replaces it.
     */
    public UserInfo() {
        this.isLogin = false;
        this.avater = "";
        this.certkey = "";
        this.accountNo = "";
        this.niceName = "";
        this.password = "";
        this.useRoles = new ArrayList<>();
    }

    public int getCurcharid() {
        return curcharid;
    }

    public void setCurcharid(int curcharid) {
        this.curcharid = curcharid;

        // Compares each role's string id with curcharid as text, e.g. 7 matches id "7" but not
        // "07". It only sets matching roles to selected and never clears the others.
        if (useRoles.size() > 0)
            for (int i = 0; i < useRoles.size(); i++)
                if (useRoles.get(i).id.equals(String.valueOf(curcharid)))
                    useRoles.get(i).setSelect(true);
    }
}
