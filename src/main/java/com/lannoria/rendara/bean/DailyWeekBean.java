/*
 * Models the seven-night reply as a return code over a body holding a list of nightly reports,
 * each report joining a summary, a timeline of samples and a tag list. ReportListBean and the
 * three types inside it implement Serializable, while the body and the reply do not, so a single
 * report can go into a Bundle or Intent extra on its own. DailyBean reuses the report type for one
 * night. Summary numbers are ints that read 0 until set, while sample values are text.
 */
package com.lannoria.rendara.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the last seven nights' reports.
 */
public class DailyWeekBean {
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
        /**
         * Null until set; nothing here checks that it holds seven entries or orders them by date.
         */
        private List<ReportListBean> reportList;

        public List<ReportListBean> getReportList() {
            return reportList;
        }

        public void setReportList(List<ReportListBean> reportList) {
            this.reportList = reportList;
        }

        /**
         * Its list fields are declared as List, which is not Serializable itself, so serializing
         * succeeds only when the lists set here are serializable implementations such as
         * ArrayList.
         */
        public static class ReportListBean implements Serializable {
            private CareDayReportBean careDayReport;
            /**
             * One entry per sample of the night; its order is whatever order the list was set in.
             */
            private List<CareDayReportDataBean> careDayReportData;
            /**
             * Null until set, like careDayReportData; the two lists are independent and may differ
             * in length.
             */
            private List<TagListBean> tagList;

            public CareDayReportBean getCareDayReport() {
                return careDayReport;
            }

            public void setCareDayReport(CareDayReportBean careDayReport) {
                this.careDayReport = careDayReport;
            }

            public List<CareDayReportDataBean> getCareDayReportData() {
                return careDayReportData;
            }

            public void setCareDayReportData(List<CareDayReportDataBean> careDayReportData) {
                this.careDayReportData = careDayReportData;
            }

            public List<TagListBean> getTagList() {
                return tagList;
            }

            public void setTagList(List<TagListBean> tagList) {
                this.tagList = tagList;
            }

            /**
             * The night's summary: all numbers are ints and the times, date and suggestions are
             * text, none checked against the others.
             */
            public static class CareDayReportBean implements Serializable {
                /**
                 * Every int here starts at 0, so a value that was never set and one set to zero
                 * cannot be told apart.
                 */
                private int sleepScore;
                /**
                 * The duration-named fields (deepSleep, lighitSleep, beginSleep, wakeUpSleep,
                 * leaveBed) each have a matching Rate field below; nothing in this class derives
                 * one from the other, so both must be set.
                 */
                private int deepSleep;
                private int totalSleep;
                private int bodyMoveTime;
                private int avgHeart;
                private int avgBreath;
                private int lighitSleep;
                private int beginSleep;
                private int wakeUpSleep;
                private int leaveBed;
                /**
                 * The rates are whole ints; nothing here checks a range or that they add up to any
                 * total.
                 */
                private int deepSleepRate;
                private int lighitSleepRate;
                private int beginSleepRate;
                private int wakeUpSleepRate;
                private int leaveBedRate;
                /**
                 * Three separate suggestion texts, each with its own getter and setter; none falls
                 * back to another when null.
                 */
                private String cSleepSuggest;
                private String tcSleepSuggest;
                private String eSleepSuggest;
                /**
                 * sleepTime, wakeUpTime and reportDate are kept as text in whatever format they
                 * were set, so sorting or comparing them is up to the caller.
                 */
                private String sleepTime;
                private String wakeUpTime;
                /**
                 * reportDate appears in the summary only; the samples carry their own
                 * sleepDataTime instead.
                 */
                private String reportDate;

                public int getSleepScore() {
                    return sleepScore;
                }

                public void setSleepScore(int sleepScore) {
                    this.sleepScore = sleepScore;
                }

                public int getDeepSleep() {
                    return deepSleep;
                }

                public void setDeepSleep(int deepSleep) {
                    this.deepSleep = deepSleep;
                }

                public int getTotalSleep() {
                    return totalSleep;
                }

                public void setTotalSleep(int totalSleep) {
                    this.totalSleep = totalSleep;
                }

                public int getBodyMoveTime() {
                    return bodyMoveTime;
                }

                public void setBodyMoveTime(int bodyMoveTime) {
                    this.bodyMoveTime = bodyMoveTime;
                }

                public int getAvgHeart() {
                    return avgHeart;
                }

                public void setAvgHeart(int avgHeart) {
                    this.avgHeart = avgHeart;
                }

                public int getAvgBreath() {
                    return avgBreath;
                }

                public void setAvgBreath(int avgBreath) {
                    this.avgBreath = avgBreath;
                }

                public int getLighitSleep() {
                    return lighitSleep;
                }

                public void setLighitSleep(int lighitSleep) {
                    this.lighitSleep = lighitSleep;
                }

                public int getBeginSleep() {
                    return beginSleep;
                }

                public void setBeginSleep(int beginSleep) {
                    this.beginSleep = beginSleep;
                }

                public int getWakeUpSleep() {
                    return wakeUpSleep;
                }

                public void setWakeUpSleep(int wakeUpSleep) {
                    this.wakeUpSleep = wakeUpSleep;
                }

                public int getLeaveBed() {
                    return leaveBed;
                }

                public void setLeaveBed(int leaveBed) {
                    this.leaveBed = leaveBed;
                }

                public int getDeepSleepRate() {
                    return deepSleepRate;
                }

                public void setDeepSleepRate(int deepSleepRate) {
                    this.deepSleepRate = deepSleepRate;
                }

                public int getLighitSleepRate() {
                    return lighitSleepRate;
                }

                public void setLighitSleepRate(int lighitSleepRate) {
                    this.lighitSleepRate = lighitSleepRate;
                }

                public int getBeginSleepRate() {
                    return beginSleepRate;
                }

                public void setBeginSleepRate(int beginSleepRate) {
                    this.beginSleepRate = beginSleepRate;
                }

                public int getWakeUpSleepRate() {
                    return wakeUpSleepRate;
                }

                public void setWakeUpSleepRate(int wakeUpSleepRate) {
                    this.wakeUpSleepRate = wakeUpSleepRate;
                }

                public int getLeaveBedRate() {
                    return leaveBedRate;
                }

                public void setLeaveBedRate(int leaveBedRate) {
                    this.leaveBedRate = leaveBedRate;
                }

                /**
                 * The accessor names keep the lowercase letter after get and set, as in
                 * getcSleepSuggest, gettcSleepSuggest and geteSleepSuggest, so code that finds
                 * them by name must spell them exactly so.
                 */
                public String getcSleepSuggest() {
                    return cSleepSuggest;
                }

                public void setcSleepSuggest(String cSleepSuggest) {
                    this.cSleepSuggest = cSleepSuggest;
                }

                public String gettcSleepSuggest() {
                    return tcSleepSuggest;
                }

                public void settcSleepSuggest(String tcSleepSuggest) {
                    this.tcSleepSuggest = tcSleepSuggest;
                }

                public String geteSleepSuggest() {
                    return eSleepSuggest;
                }

                public void seteSleepSuggest(String eSleepSuggest) {
                    this.eSleepSuggest = eSleepSuggest;
                }

                public String getSleepTime() {
                    return sleepTime;
                }

                public void setSleepTime(String sleepTime) {
                    this.sleepTime = sleepTime;
                }

                public String getWakeUpTime() {
                    return wakeUpTime;
                }

                public void setWakeUpTime(String wakeUpTime) {
                    this.wakeUpTime = wakeUpTime;
                }

                public String getReportDate() {
                    return reportDate;
                }

                public void setReportDate(String reportDate) {
                    this.reportDate = reportDate;
                }
            }

            /**
             * One sample of the night's timeline; all four values are text, so the time and the
             * heart and breath values must be parsed before any numeric use.
             */
            public static class CareDayReportDataBean implements Serializable {
                /**
                 * sleepDataTime is the only time on a sample, so a timeline's order comes from
                 * these texts or from the list order.
                 */
                private String sleepDataTime;
                /**
                 * sleepType is text compared as a string; nothing here lists which values it
                 * takes.
                 */
                private String sleepType;
                private String heartVal;
                private String breathVal;

                public String getSleepDataTime() {
                    return sleepDataTime;
                }

                public void setSleepDataTime(String sleepDataTime) {
                    this.sleepDataTime = sleepDataTime;
                }

                public String getSleepType() {
                    return sleepType;
                }

                public void setSleepType(String sleepType) {
                    this.sleepType = sleepType;
                }

                public String getHeartVal() {
                    return heartVal;
                }

                public void setHeartVal(String heartVal) {
                    this.heartVal = heartVal;
                }

                public String getBreathVal() {
                    return breathVal;
                }

                public void setBreathVal(String breathVal) {
                    this.breathVal = breathVal;
                }
            }

            /**
             * A tag code with a flag; the flag is a primitive boolean and reads false until set.
             */
            public static class TagListBean implements Serializable {
                private String tagCode;
                private boolean display;

                public String getTagCode() {
                    return tagCode;
                }

                public void setTagCode(String tagCode) {
                    this.tagCode = tagCode;
                }

                /**
                 * The getter is isDisplay, the usual name for a boolean property, while the setter
                 * stays setDisplay.
                 */
                public boolean isDisplay() {
                    return display;
                }

                public void setDisplay(boolean display) {
                    this.display = display;
                }
            }
        }
    }
}
