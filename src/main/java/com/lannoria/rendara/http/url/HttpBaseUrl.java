/*
 * Builds the server and web-page address constants used by the app's requests and web views. Each
 * base constant comes from local(), which keeps the built-in address unless the rendara.server
 * system property is set; in that case the same path is put after that server. Derived addresses
 * are concatenated from BASE_URL, H5_URL or BASE_H5_URL, so they follow the same switch.
 */
package com.lannoria.rendara.http.url;

public class HttpBaseUrl {
    public static final String BASE_URL = local("https://appapi.vendor.example/app", "/app");
    public static final String H5_URL = local("http://appapi.vendor.example", "");
    /**
     * H5_URL carries no path of its own, so the page path is joined straight onto the host or the
     * override server.
     */
    public static final String MZSM_URL = H5_URL + "/legal/disclaimer.html";
    public static final String SECLU_URL = H5_URL + "/legal/seclusion.html";

    public static final String ARTICLE_URL = local("http://news.vendor.example/vendor/bsharearticle/bsharearticle.html?aid=", "/vendor/bsharearticle/bsharearticle.html?aid=");
    public static final String BANNER_URL = local("http://news.vendor.example/GLA1/article/gars?rid=", "/GLA1/article/gars?rid=");

    public static final String BASE_H5_URL = local("https://news.vendor.example", "");
    /**
     * These article pages differ only in the aid query value added to the same page address under
     * BASE_H5_URL.
     */
    public static final String BINDDEVICE_URL = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=387";//绑定设备说明
    public static final String USE_STATUS = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=389";//使用状态
    public static final String LOOKDAILY_URL = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=392";//查看日报
    public static final String CHANGEBIND_URL = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=391";//更换绑定说明
    public static final String DAILY_URL = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=390";//产看日报说明
    public static final String FRIST_USE_URL = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=393";//初次使用帮助
    public static final String FQA_URL = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=394";//常见问题FQA

    public static final String DAILY_URL_EN = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=442";

    public static final String DAILY_URL_TCH = BASE_H5_URL + "/vendor/bsharearticle/appArticle.html?aid=437";

    /**
     * BASE_URL already ends in /app, so this resolves under that path both by default and with an
     * override.
     */
    public static final String HELP_MENUS = BASE_URL + "/common/menus";//帮助各个分类导航条

    /**
     * The given address, or the same path on the server named by the rendara.server setting.
     */
    private static String local(String given, String path) {
        // Read once per constant while the class initializes, so setting the property later has no
        // effect, and an empty value counts as unset. With the property set to S, BASE_URL becomes
        // S + "/app" and H5_URL becomes just S.
        String server = System.getProperty("rendara.server");
        return server == null || server.isEmpty() ? given : server + path;
    }
}
