/*
 * Carries the latest-version reply: a return code and a body with the version, the force-update
 * flag and the download address, all held as text without checks.
 */
package com.lannoria.rendara.bean;

/**
 * Reply of the latest-version request.
 */
public class ApkBean {
    private String returnCode;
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
        private String version;
        /**
         * Kept as a String, not a boolean, so any test of it is a text comparison made by the
         * caller.
         */
        private String forceUpdate;
        /**
         * Null until set, like the other body fields.
         */
        private String downloadUrl;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(String forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }
    }
}
