/*
 * Holds a push payload naming a page and a careUserCode; it only stores and returns the two
 * strings, and pushData stays null until set, so readers must check it before going deeper.
 */
package com.lannoria.rendara.bean;

public class SkipBean {

    private PushDataEntity pushData;

    public void setPushData(PushDataEntity pushData) {
        this.pushData = pushData;
    }

    public PushDataEntity getPushData() {
        return pushData;
    }

    public static class PushDataEntity {
        private String page;
        private String careUserCode;

        public void setPage(String page) {
            this.page = page;
        }

        public String getPage() {
            return page;
        }

        public String getCareUserCode() {
            return careUserCode;
        }

        public void setCareUserCode(String careUserCode) {
            this.careUserCode = careUserCode;
        }
    }
}
