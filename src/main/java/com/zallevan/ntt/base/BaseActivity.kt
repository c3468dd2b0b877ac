package com.zallevan.ntt.base

import android.app.Activity

/**
 * 所有界面的基类
 */
abstract class BaseActivity : Activity()
