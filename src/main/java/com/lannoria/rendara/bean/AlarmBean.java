/*
 * Holds one parsed alarm-log reply as plain getters and setters: a return code beside a body that
 * carries paging numbers and the alarms of that page. Nothing is checked or converted here, so
 * every value reads exactly as set, and fields never set read null or 0.
 */
package com.lannoria.rendara.bean;

import java.util.List;

/**
 * Reply of the alarm log: one page of alarms.
 */
public class AlarmBean {
    private String returnCode;
    /**
     * Stays null until set, so readers must check it before asking for the page.
     */
    private MesssageBodyEntity messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public MesssageBodyEntity getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(MesssageBodyEntity messsageBody) {
        this.messsageBody = messsageBody;
    }

    public static class MesssageBodyEntity {
        /**
         * Plain ints that read 0 until set; nothing here checks that pageNum stays within pages.
         */
        private int pages;
        private int pageNum;
        /**
         * Null until set; an empty page and a missing list are told apart only by this null.
         */
        private List<ResultEntity> result;

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public List<ResultEntity> getResult() {
            return result;
        }

        public void setResult(List<ResultEntity> result) {
            this.result = result;
        }

        public static class ResultEntity {
            /**
             * Every alarm field, the rates included, is kept as text, so callers parse any number
             * themselves.
             */
            private String warnTime;
            private String display;
            private String type;
            private String heartRate;
            private String breatRate;

            public String getWarnTime() {
                return warnTime;
            }

            public void setWarnTime(String warnTime) {
                this.warnTime = warnTime;
            }

            public String getDisplay() {
                return display;
            }

            public void setDisplay(String display) {
                this.display = display;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(String heartRate) {
                this.heartRate = heartRate;
            }

            public String getBreatRate() {
                return breatRate;
            }

            public void setBreatRate(String breatRate) {
                this.breatRate = breatRate;
            }
        }
    }
}
