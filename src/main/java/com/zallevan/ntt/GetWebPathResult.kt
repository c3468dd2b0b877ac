package com.zallevan.ntt

/** 获取web路径的返回结果 */
class GetWebPathResult(val data: String? = null)
