/*
 * Carries the help-menu reply as a return code and a list of HelpMenuTable rows, the type from the
 * greendao package, in place of a bean of its own.
 */
package com.lannoria.rendara.bean;

import com.rendara.greendao.HelpMenuTable;
import java.util.List;

/**
 * Reply of the help-menu request.
 */
public class MenuBean {
    private String returnCode;
    private List<HelpMenuTable> messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public List<HelpMenuTable> getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(List<HelpMenuTable> messsageBody) {
        this.messsageBody = messsageBody;
    }
}
