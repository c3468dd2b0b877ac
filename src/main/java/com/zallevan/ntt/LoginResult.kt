package com.zallevan.ntt

/** 登录（获取token）的返回结果 */
class LoginResult(val access_token: String? = null, val token_type: String? = null)
