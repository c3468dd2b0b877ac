/*
 * Holds login and server settings in preferences through PreferencesUtils, behind a single shared
 * instance. Save methods write a value under a key from the companion object, and get methods read
 * it back with a fixed default, so nothing is kept in this class's own fields. URL getters take
 * the saved server base, or defaultAuthUrl when none is saved, make sure it ends in a slash and
 * append a fixed path. Network code such as GetWebPathService reads the server and token here, so
 * both must be saved before requests go out.
 */
package com.zallevan.ntt

import com.zallevan.ntt.base.BaseApplication
import com.zallevan.ntt.util.PreferencesUtils
import com.zallevan.ntt.util.StringUtil

class StatusModel private constructor() {
    /**
     * 保存server_url
     */
    fun saveServerUrl(authServer: String) {
        // Stored as given; the URL getters add a trailing slash when it is missing, so either form
        // works.
        PreferencesUtils.putString(BaseApplication.context, PREF_AUTH, authServer)
    }

    /**
     * 保存accessToken
     */
    fun saveToken(token: String?) {
        PreferencesUtils.putString(BaseApplication.context, PREF_TOKEN, token)
    }

    /**
     * 保存token type
     */
    fun saveTokenType(tokenType: String?) {
        PreferencesUtils.putString(BaseApplication.context, PREF_TOKEN_TYPE, tokenType)
    }

    /**
     * 保存记住我登录
     */
    fun saveRememberMe(remember: Boolean) {
        PreferencesUtils.putBoolean(BaseApplication.context, PREF_REMEMBER_ME, remember)
    }

    /**
     * 保存webPath
     */
    fun saveWebPath(webPath: String?) {
        PreferencesUtils.putString(BaseApplication.context, PREF_WEB_PATH, webPath)
    }
    /**
     * 获取WebPath
     */
    fun getWebPath(): String {
        // Until saveWebPath runs, getLoadWebUrl embeds the literal noWebPath as its redirect
        // value.
        return PreferencesUtils.getString(BaseApplication.context, PREF_WEB_PATH, "noWebPath")
    }

    /**
     * 获取server_url
     */
    fun getServer(): String {
        return PreferencesUtils.getString(BaseApplication.context, PREF_AUTH, defaultAuthUrl)
    }

    /**
     * 获取auth_url
     */
    fun getAuthServer(): String {
        // For a saved server "base", url becomes "base/" and then
        // "base/vsk/virsical-auth/oauth/token"; a base already ending in "/" is left alone, and
        // the appended paths have no leading slash, so exactly one separator results.
        var url = getServer()
        if (!url.endsWith("/")) {
            url = "$url/"
        }
        url += authPath
        return url
    }

    /**
     * 获取WebPath
     */
    fun getWebPathServer(): String {
        var url = getServer()
        if (!url.endsWith("/")) {
            url = "$url/"
        }
        // This is the URL that GetWebPathService.getPath requests.
        url += homePagePath
        return url
    }

    /**
     * 获取loadWebUrl
     */
    fun getLoadWebUrl(): String {
        var url = getServer()
        if (!url.endsWith("/")) {
            url = "$url/"
        }
        // Token and web path are inserted verbatim; for token t and path p the result ends in
        // "vsk/app/token_login?token=t&redirect=p".
        url += "vsk/app/token_login?token=${getToken()}&redirect=${getWebPath()}"
        return url
    }

    /**
     * 获取VisitorWebSite
     */
    fun getVisitorWebSite(): String {
        var url = getServer()
        if (!url.endsWith("/")) {
            url = "$url/"
        }
        url += webSitePath
        return url
    }

    /**
     * 获取RedirectUrl
     */
    fun getRedirectUrl(): String {
        // Returns the bare path, not joined to the server as the other URL getters are.
        return redirectPath
    }

    /**
     * 获取VisitorPasswdWebSite
     */
    fun getVisitorPasswdWebSite(): String {
        var url = getServer()
        if (!url.endsWith("/")) {
            url = "$url/"
        }
        url += findPasswdPath
        return url
    }

    /**
     * 获取ACCESS_TOKEN
     */
    fun getToken(): String {
        // Empty when no token has been saved, which hasLogin treats as logged out.
        return PreferencesUtils.getString(BaseApplication.context, PREF_TOKEN, "")
    }

    /**
     * 获取token type
     */
    fun getTokenType(): String {
        return PreferencesUtils.getString(BaseApplication.context, PREF_TOKEN_TYPE, "")
    }

    /**
     * 是否记住我
     */
    fun isRememberMe(): Boolean {
        // Defaults to true, so a user who never chose counts as remembered.
        return PreferencesUtils.getBoolean(BaseApplication.context, PREF_REMEMBER_ME, true)
    }

    fun hasLogin(): Boolean {
        // Token and token type must both be non-blank; saving only one of them still reads as
        // logged out.
        return StringUtil.isNotBlank(getToken()) && StringUtil.isNotBlank(getTokenType())
    }

    fun saveLastAccount(account: String) {
        PreferencesUtils.putString(BaseApplication.context, PREF_LAST_ACCOUNT, account)
    }

    fun getLastAccount(): String {
        return PreferencesUtils.getString(BaseApplication.context, PREF_LAST_ACCOUNT, "")
    }

    fun saveLastPasswd(password: String) {
        PreferencesUtils.putString(BaseApplication.context, PREF_LAST_PASSWD, password)
    }

    fun getLastPasswd(): String {
        return PreferencesUtils.getString(BaseApplication.context, PREF_LAST_PASSWD, "")
    }

    fun needShowPrivacyAlert(): Boolean {
        // True until doNotShowPrivacyAlertAnyMore stores false; no method here sets it back to
        // true.
        return PreferencesUtils.getBoolean(BaseApplication.context, PREF_SHOW_PRIVACY_ALERT, true)
    }

    fun doNotShowPrivacyAlertAnyMore() {
        PreferencesUtils.putBoolean(BaseApplication.context, PREF_SHOW_PRIVACY_ALERT, false)
    }

    private object SingletonHolder {
        /**
         * Created once, when the companion's instance field is first initialized; the private
         * constructor keeps other code from making more.
         */
        val holder = StatusModel()
    }

    companion object {
        val instance: StatusModel = SingletonHolder.holder
        /**
         * The preference keys are vars; reassigning one at runtime makes later reads look under
         * the new key, so values saved under the old key appear missing and defaults come back.
         */
        var PREF_AUTH: String = "pref_auth"
        var PREF_TOKEN: String = "pref_token"
        var PREF_TOKEN_TYPE: String = "pref_token_type"
        var PREF_REMEMBER_ME: String = "pref_remember_me"
        var PREF_WEB_PATH: String = "pref_web_path"
        var PREF_LAST_ACCOUNT: String = "pref_last_account"
        var PREF_LAST_PASSWD: String = "pref_last_password"
        var PREF_SHOW_PRIVACY_ALERT: String = "PREF_SHOW_PRIVACY_ALERT"
        /**
         * Used by getServer only when no server URL has been saved.
         */
        val defaultAuthUrl: String = "https://office-portal.example/"
        var authPath: String = "vsk/virsical-auth/oauth/token"
        var homePagePath: String = "vsk/cloud-oms/common/cloud/app/homePage"
        var getTokenWebPath: String = "/common/cloud/app/homePage"
        var webSitePath: String = "vsk/app/token_login"
        var redirectPath: String = "/index"
        var findPasswdPath: String = "vsk/app/user/forgot-password"
    }
}
