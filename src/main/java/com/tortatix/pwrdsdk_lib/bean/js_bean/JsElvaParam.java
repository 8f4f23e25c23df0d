/*
 * Role id, role name and server id sent by a page; with getters only, the fields are set solely by
 * reflection.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 打开 AIHelp 客服的参数
 */
public class JsElvaParam {
    private String roleId;
    private String roleName;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }
}
