/*
 * Plain data holder for a nested response: a top-level return code plus a message body that groups
 * three records, one for a cared-for user, one for device readings and one for heart and breathing
 * rate bounds. Every class here only stores values through setters and hands them back through
 * getters, with no validation, copying or defaults beyond Java's own, so unset strings read as
 * null and unset ints as 0. Callers reading down the chain, as in
 * getMesssageBody().getHeathValue(), must check each level for null themselves.
 */
package com.lannoria.rendara.bean;

/**
 * Root object; returnCode is kept as a plain string and is never compared against any value here,
 * so callers decide what counts as success.
 */
public class RealBean {
    /**
     * Null until setMesssageBody runs; nothing in this class creates a default body.
     */
    private MesssageBodyEntity messsageBody;
    private String returnCode;

    public void setMesssageBody(MesssageBodyEntity messsageBody) {
        this.messsageBody = messsageBody;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public MesssageBodyEntity getMesssageBody() {
        return messsageBody;
    }

    public String getReturnCode() {
        return returnCode;
    }

    /**
     * Groups the three sub-records; each is set on its own, and any left unset stays null.
     */
    public static class MesssageBodyEntity {
        private CareUserEntity careUser;
        private DeviceInfoEntity deviceInfo;
        private HeathValueEntity heathValue;

        public void setCareUser(CareUserEntity careUser) {
            this.careUser = careUser;
        }

        public void setDeviceInfo(DeviceInfoEntity deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public void setHeathValue(HeathValueEntity heathValue) {
            this.heathValue = heathValue;
        }

        public CareUserEntity getCareUser() {
            return careUser;
        }

        public DeviceInfoEntity getDeviceInfo() {
            return deviceInfo;
        }

        public HeathValueEntity getHeathValue() {
            return heathValue;
        }

        /**
         * Describes one cared-for user link; every field, including the times, monitorDate and
         * isOwner, is held as a raw string, so any parsing to dates, numbers or booleans is left
         * to the caller, who must also handle null.
         */
        public static class CareUserEntity {
            private String status;
            /**
             * DeviceInfoEntity has its own macId field; the two are stored separately and nothing
             * here keeps them equal.
             */
            private String macId;
            private String createTime;
            private String updateTime;
            private String creator;
            private String updater;
            private String careId;
            /**
             * A string rather than a boolean, so tests against it must be string comparisons and
             * it can be null.
             */
            private String isOwner;
            private String monitorDate;
            private String userCode;
            private String careUserCode;
            private String careUserName;
            private String userImgUrl;
            private String userImg;

            public void setStatus(String status) {
                this.status = status;
            }

            public void setMacId(String macId) {
                this.macId = macId;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public void setUpdater(String updater) {
                this.updater = updater;
            }

            public void setCareId(String careId) {
                this.careId = careId;
            }

            public void setIsOwner(String isOwner) {
                this.isOwner = isOwner;
            }

            public void setMonitorDate(String monitorDate) {
                this.monitorDate = monitorDate;
            }

            public void setUserCode(String userCode) {
                this.userCode = userCode;
            }

            public void setCareUserCode(String careUserCode) {
                this.careUserCode = careUserCode;
            }

            public void setCareUserName(String careUserName) {
                this.careUserName = careUserName;
            }

            public void setUserImgUrl(String userImgUrl) {
                this.userImgUrl = userImgUrl;
            }

            public void setUserImg(String userImg) {
                this.userImg = userImg;
            }

            public String getStatus() {
                return status;
            }

            public String getMacId() {
                return macId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public String getCreator() {
                return creator;
            }

            public String getUpdater() {
                return updater;
            }

            public String getCareId() {
                return careId;
            }

            public String getIsOwner() {
                return isOwner;
            }

            public String getMonitorDate() {
                return monitorDate;
            }

            public String getUserCode() {
                return userCode;
            }

            public String getCareUserCode() {
                return careUserCode;
            }

            public String getCareUserName() {
                return careUserName;
            }

            public String getUserImgUrl() {
                return userImgUrl;
            }

            public String getUserImg() {
                return userImg;
            }
        }

        /**
         * Holds four rate bounds as primitive ints, so an unset bound reads as 0 and cannot be
         * told apart from a real 0.
         */
        public static class HeathValueEntity {
            /**
             * Each start and end value is set independently; no check keeps a start at or below
             * its end.
             */
            private int heartRateStart;
            private int breatRateStart;
            private int heartRateEnd;
            private int breatRateEnd;

            public void setHeartRateStart(int heartRateStart) {
                this.heartRateStart = heartRateStart;
            }

            public void setBreatRateStart(int breatRateStart) {
                this.breatRateStart = breatRateStart;
            }

            public void setHeartRateEnd(int heartRateEnd) {
                this.heartRateEnd = heartRateEnd;
            }

            public void setBreatRateEnd(int breatRateEnd) {
                this.breatRateEnd = breatRateEnd;
            }

            public int getHeartRateStart() {
                return heartRateStart;
            }

            public int getBreatRateStart() {
                return breatRateStart;
            }

            public int getHeartRateEnd() {
                return heartRateEnd;
            }

            public int getBreatRateEnd() {
                return breatRateEnd;
            }
            /**
             * Because the name is lowercase, this is a separate method and not an override of
             * Object.toString, so string concatenation and logging of the object do not use it.
             * Labels are joined with no separators: for breatRateStart 12, breatRateEnd 20,
             * heartRateStart 60 and heartRateEnd 90 it returns
             * HeathValueEntity:breatRateStart:12breatRateEnd:20heartRateStart:60heartRateEnd:90.
             */
            public String tostring(){
                return "HeathValueEntity:"+"breatRateStart:"+breatRateStart+"breatRateEnd:"+breatRateEnd+"heartRateStart:"+heartRateStart+"heartRateEnd:"+heartRateEnd;
            }
        }

        /**
         * Snapshot of device state in which even numeric-looking values such as batteryValue,
         * heartRate and breatRate are strings, so callers must parse them and cope with null or
         * non-numeric text.
         */
        public static class DeviceInfoEntity {
            private String status;
            private String bodyMove;
            private String batteryValue;
            private String noMan;
            /**
             * Unlike the int bounds in HeathValueEntity this reading is text; no code here relates
             * the two classes.
             */
            private String heartRate;
            private String breatRate;
            private String netStatus;
            private String chargeStatus;
            private String displayStatus;
            private String macId;

            public void setStatus(String status) {
                this.status = status;
            }

            public void setBodyMove(String bodyMove) {
                this.bodyMove = bodyMove;
            }

            public void setBatteryValue(String batteryValue) {
                this.batteryValue = batteryValue;
            }

            public void setNoMan(String noMan) {
                this.noMan = noMan;
            }

            public void setHeartRate(String heartRate) {
                this.heartRate = heartRate;
            }

            public void setBreatRate(String breatRate) {
                this.breatRate = breatRate;
            }

            public void setNetStatus(String netStatus) {
                this.netStatus = netStatus;
            }

            public void setChargeStatus(String chargeStatus) {
                this.chargeStatus = chargeStatus;
            }

            public void setDisplayStatus(String displayStatus) {
                this.displayStatus = displayStatus;
            }

            public void setMacId(String macId) {
                this.macId = macId;
            }

            public String getStatus() {
                return status;
            }

            public String getBodyMove() {
                return bodyMove;
            }

            public String getBatteryValue() {
                return batteryValue;
            }

            public String getNoMan() {
                return noMan;
            }

            public String getHeartRate() {
                return heartRate;
            }

            public String getBreatRate() {
                return breatRate;
            }

            public String getNetStatus() {
                return netStatus;
            }

            public String getChargeStatus() {
                return chargeStatus;
            }

            public String getDisplayStatus() {
                return displayStatus;
            }

            public String getMacId() {
                return macId;
            }
        }
    }
}
