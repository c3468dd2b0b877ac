package com.zallevan.ntt

/** 接口失败时的返回结果 */
class ErrorResult(val msg: String? = null)
