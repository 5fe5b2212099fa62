/*
 * Carries the user reply as a return code and a UserTable from the greendao package, so the body
 * already has that type rather than a bean of its own.
 */
package com.lannoria.rendara.bean;

import com.rendara.greendao.UserTable;

/**
 * Reply of login, registration and password reset: the user.
 */
public class UserBean {
    private String returnCode;
    private UserTable messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public UserTable getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(UserTable messsageBody) {
        this.messsageBody = messsageBody;
    }
}
