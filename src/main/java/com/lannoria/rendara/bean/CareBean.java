/*
 * Holds the reply of the lookup of one relative by name: a return code and, when found, the user
 * code and the relative's code.
 */
package com.lannoria.rendara.bean;

/**
 * Reply of the relative-by-name lookup; the body is null when no relative has that name.
 */
public class CareBean {
    private String returnCode;
    /**
     * Callers read the two codes only after checking this for null.
     */
    private MesssageBodyBean messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public MesssageBodyBean getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(MesssageBodyBean messsageBody) {
        this.messsageBody = messsageBody;
    }

    public static class MesssageBodyBean {
        /**
         * Both codes are plain text, null until set.
         */
        private String userCode;
        private String careUserCode;

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getCareUserCode() {
            return careUserCode;
        }

        public void setCareUserCode(String careUserCode) {
            this.careUserCode = careUserCode;
        }
    }
}
