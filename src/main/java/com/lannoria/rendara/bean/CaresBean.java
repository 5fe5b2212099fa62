/*
 * Models the relatives-list reply as a return code and a list, one entry per relative, each
 * joining three parts: the relative's profile, the device state and the last report. The device
 * and report getters never return null, while the profile getter does return null when unset, so
 * callers guard only the profile. Every value is held as text and checked nowhere.
 */
package com.lannoria.rendara.bean;

import java.util.List;

/**
 * Reply of the relatives list: each relative with its device state and latest report.
 */
public class CaresBean {
    private String returnCode;
    /**
     * Null until set; one entry per relative, kept in the order it was set.
     */
    private List<MesssageBodyBean> messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public List<MesssageBodyBean> getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(List<MesssageBodyBean> messsageBody) {
        this.messsageBody = messsageBody;
    }

    public static class MesssageBodyBean {
        private CareUserBean careUser;
        private DeviceBaseBean deviceBase;
        private LastReportBean lastReport;

        /**
         * Unlike the two getters below, this one has no fallback and returns null when unset.
         */
        public CareUserBean getCareUser() {
            return careUser;
        }

        public void setCareUser(CareUserBean careUser) {
            this.careUser = careUser;
        }

        /** A relative with no device or report yet reads as empty ones. */
        public DeviceBaseBean getDeviceBase() {
            // The fallback is built anew on each call and never stored, so setters called on it
            // change nothing here and two calls return different objects; reading it gives null
            // for every field except batteryValue, which reads "0".
            return deviceBase == null ? new DeviceBaseBean() : deviceBase;
        }

        public void setDeviceBase(DeviceBaseBean deviceBase) {
            this.deviceBase = deviceBase;
        }

        public LastReportBean getLastReport() {
            // Same pattern as getDeviceBase: a fresh LastReportBean, not stored, whose three
            // fields all read null.
            return lastReport == null ? new LastReportBean() : lastReport;
        }

        public void setLastReport(LastReportBean lastReport) {
            this.lastReport = lastReport;
        }

        public static class CareUserBean {
            /**
             * careUserCode and userCode are separate codes; CareBean's body carries the same pair.
             */
            private String careUserCode;
            private String userCode;
            private String careUserName;
            /**
             * userImgUrl and userImg are two separate fields; nothing here derives one from the
             * other.
             */
            private String userImgUrl;
            private String userImg;
            private String macId;
            private String typeCodeHub;
            private String wifiName;

            public String getCareUserCode() {
                return careUserCode;
            }

            public void setCareUserCode(String careUserCode) {
                this.careUserCode = careUserCode;
            }

            public String getUserCode() {
                return userCode;
            }

            public void setUserCode(String userCode) {
                this.userCode = userCode;
            }

            public String getCareUserName() {
                return careUserName;
            }

            public void setCareUserName(String careUserName) {
                this.careUserName = careUserName;
            }

            public String getUserImgUrl() {
                return userImgUrl;
            }

            public void setUserImgUrl(String userImgUrl) {
                this.userImgUrl = userImgUrl;
            }

            public String getUserImg() {
                return userImg;
            }

            public void setUserImg(String userImg) {
                this.userImg = userImg;
            }

            public String getMacId() {
                return macId;
            }

            public void setMacId(String macId) {
                this.macId = macId;
            }

            public String getTypeCodeHub() {
                return typeCodeHub;
            }

            public void setTypeCodeHub(String typeCodeHub) {
                this.typeCodeHub = typeCodeHub;
            }

            public String getWifiName() {
                return wifiName;
            }

            public void setWifiName(String wifiName) {
                this.wifiName = wifiName;
            }
        }

        public static class DeviceBaseBean {
            /**
             * Every status here is text, not an enum or number, so tests on it compare strings.
             */
            private String status;
            private String netStatus;
            private String charegeStatus;
            /**
             * Starts as "0" so a device object built without a battery value, including the
             * fallback from getDeviceBase, reads "0" rather than null; a later
             * setBatteryValue(null) still makes it null.
             */
            private String batteryValue = "0";
            private String wifiStatus;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getNetStatus() {
                return netStatus;
            }

            public void setNetStatus(String netStatus) {
                this.netStatus = netStatus;
            }

            public String getCharegeStatus() {
                return charegeStatus;
            }

            public void setCharegeStatus(String charegeStatus) {
                this.charegeStatus = charegeStatus;
            }

            public String getBatteryValue() {
                return batteryValue;
            }

            public void setBatteryValue(String batteryValue) {
                this.batteryValue = batteryValue;
            }

            public String getWifiStatus() {
                return wifiStatus;
            }

            public void setWifiStatus(String wifiStatus) {
                this.wifiStatus = wifiStatus;
            }
        }

        public static class LastReportBean {
            /**
             * Score is kept as text, so any numeric use parses it first; it and the date read null
             * until set.
             */
            private String reportCode;
            private String reportDate;
            private String score;

            public String getReportCode() {
                return reportCode;
            }

            public void setReportCode(String reportCode) {
                this.reportCode = reportCode;
            }

            public String getReportDate() {
                return reportDate;
            }

            public void setReportDate(String reportDate) {
                this.reportDate = reportDate;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }
}
