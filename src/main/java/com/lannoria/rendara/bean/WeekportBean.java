/*
 * Data holder for a weekly report response: a return code plus a body with average score, average
 * sleep, a shortSleep value, quality and suggestion texts, and a list of per-day scores. The
 * accessors only store and return values and compute nothing, so avgScore is not derived from
 * dayScores here and the two can differ.
 */
package com.lannoria.rendara.bean;

import java.util.List;

public class WeekportBean {

    private MesssageBodyBean messsageBody;
    private String returnCode;

    public MesssageBodyBean getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(MesssageBodyBean messsageBody) {
        this.messsageBody = messsageBody;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public static class MesssageBodyBean {
        /**
         * Primitive ints, so an unset average reads as 0, the same as a real 0.
         */
        private int avgScore;
        private int avgSleep;
        private int shortSleep;
        private String sleepQuality;
        private String sleepSuggest;
        /**
         * Stored as given, without a copy, so later changes to the caller's list show through;
         * null when unset.
         */
        private List<DayScoresBean> dayScores;

        public int getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(int avgScore) {
            this.avgScore = avgScore;
        }

        public int getAvgSleep() {
            return avgSleep;
        }

        public void setAvgSleep(int avgSleep) {
            this.avgSleep = avgSleep;
        }

        public int getShortSleep() {
            return shortSleep;
        }

        public void setShortSleep(int shortSleep) {
            this.shortSleep = shortSleep;
        }

        public String getSleepQuality() {
            return sleepQuality;
        }

        public void setSleepQuality(String sleepQuality) {
            this.sleepQuality = sleepQuality;
        }

        public List<DayScoresBean> getDayScores() {
            return dayScores;
        }

        public void setDayScores(List<DayScoresBean> dayScores) {
            this.dayScores = dayScores;
        }

        public String getSleepSuggest() {
            return sleepSuggest;
        }

        public void setSleepSuggest(String sleepSuggest) {
            this.sleepSuggest = sleepSuggest;
        }

        public static class DayScoresBean {
            /**
             * The date is a raw string with no format enforced.
             */
            private String reportDate;
            /**
             * Boxed Integer, unlike the body's ints, so a day can have a null score; unboxing it
             * to int without a check throws NullPointerException.
             */
            private Integer score;

            public String getReportDate() {
                return reportDate;
            }

            public void setReportDate(String reportDate) {
                this.reportDate = reportDate;
            }

            public Integer getScore() {
                return score;
            }

            public void setScore(Integer score) {
                this.score = score;
            }
        }
    }
}
