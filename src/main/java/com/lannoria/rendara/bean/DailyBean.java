/*
 * Wraps one night's report in the same ReportListBean shape used for each item of the seven-night
 * reply, so one night and one item of a week can be read by the same code.
 */
package com.lannoria.rendara.bean;

/**
 * Reply of one night's report.
 */
public class DailyBean {
    private String returnCode;
    private DailyWeekBean.MesssageBodyBean.ReportListBean messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public DailyWeekBean.MesssageBodyBean.ReportListBean getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(DailyWeekBean.MesssageBodyBean.ReportListBean messsageBody) {
        this.messsageBody = messsageBody;
    }
}
