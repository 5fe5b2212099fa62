/*
 * Lists the API endpoint paths as enum constants, each carrying the relative path that callers
 * append to HttpBaseUrl.BASE_URL, as the alarm log screen does with ALARM_LOG. The path is fixed
 * once by the constructor and read back with getValue.
 */
package com.lannoria.rendara.http.url;

public enum UserMethod {

    REGISTER("/register"),//注册
    LOGIN("/login"),//登录
    LOGOUT("/logout"),
    COUNTRY_LIST("/common/country"),
    ISREGISTER("/checkPhone"),//判断用户是否是已经注册
    SENDSMS("/common/sendsms"),//发送验证码
    CHECKSMS("/common/checksms"),//验证验证码是否有效
    NEW_VERSION("/common/version/latest"),//获取最新版本信息
    UPDATE_PWD("/resetPassword"),//忘记密码
    UPDATE_USER_INFO("/user/modify"),//修改个人信息
    UPDATE_USER_IMG("/user/headImg/update"),//修改头像
    GET_QINIU_TOKEN("/user/getQiniuToken"),//获取七牛token
    BIND_DEVICE("/userkin/binddevice"),//绑定设备
    GET_RELATIVES("/userkin/list"),//获取当前护理人员关联的用户
    SENDHEAD("/user/headImg/headImg"),//发送头像
    CHECK_DEVICE_ISBIND("/userkin/check/device"),//检测设备是否被绑定
    CHECK_DEVICE_WIFISETTING("/userkin/check/deviceWiFiNew"),//判断是否可以配网
    CHECK_DEVICE_ISBINDNEW("/userkin/check/deviceNew"),//判断设备是否可以绑定
    CHECK_DEVICE_EXISTS("/userkin/check/deviceExists"),//判断设备是否已经绑定过
    DELETE_RELATIVE("/userkin/removekin"),//解绑
    FIND_RELATIVE_BY_NAME("/userkin/baseinfo/name"),//通过用户名称查询用户id
    CHANGE_BIND_DEVICE("/userkin/changedevice"),//重新绑定设备
    EDIT_RELA_NAME("/userkin/editkinname"),//修改关联用户名称
    EDIT_RELA("/userkin/editkin"),//修改关联用户权限
    UNBIND_DEVICE("/userkin/unbinddevice"),//设备解绑

    /**
     * Unlike the endpoints around them, these two paths end in .html page names.
     */
    HELP("/page/help.html"),
    SECLUSION("/page/seclusion.html"),

    DAILY_DAY("/report/dayreport/day"),
    DAILY_WEEK("/report/dayreport/week"),
    DAILY_MONTH("/report/dayreport/month"),
    WEEK_REPORT("/report/weekreport/week"),//周报
    MONTH_REPORT("/report/monthreport/month"),//月报
    GETDATA_REPORT("/report/checkLastDay"), //获取历史实时数据中 有数据的日期

    REAL_DATA("/userkin/device"),//实时数据
    SEND_WIFI("/user/updateDeviceWifiStatus"),//发送wifi广播，告诉硬件热点配置成功
    ALARM_LOG("/userkin/warnlist");


    /**
     * Each path starts with a slash, so it joins a base that has no trailing slash. For example, a
     * BASE_URL ending in "/app" plus "/userkin/warnlist" gives ".../app/userkin/warnlist".
     */
    private String value;

    UserMethod(String value) {
        this.value = value;
    }

    /**
     * Returns the bare path; no base address or query string is added here.
     */
    public String getValue() {
        return value;
    }
}
