/*
 * Builds a themed dialog from the dialog_privacy layout whose message links to the service
 * agreement and the privacy policy. Callers set the optional positive and negative listeners on
 * Builder, then call create. Any button whose listener was not set is hidden. Each link in the
 * message opens PrivacyActivity with an integer type extra: 0 for the service agreement and 1 for
 * the privacy policy.
 */
package com.zallevan.ntt.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.zallevan.ntt.R

/**
 * 自定义alert对话框
 */
class CustomDialog : Dialog {

    /**
     * A null context fails at once because of the non-null assertion passed to Dialog.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, theme: Int) : super(context!!, theme)

    /**
     * Both listeners stay null until set, and create reads them only once, so they must be set
     * before create is called.
     */
    class Builder(private val context: Context) {
        private var positiveButtonClickListener: DialogInterface.OnClickListener? = null
        private var negativeButtonClickListener: DialogInterface.OnClickListener? = null

        fun setPositiveButton(listener: DialogInterface.OnClickListener): Builder {
            positiveButtonClickListener = listener
            return this
        }

        fun setNegativeButton(listener: DialogInterface.OnClickListener): Builder {
            negativeButtonClickListener = listener
            return this
        }

        fun create(): CustomDialog {
            val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // instantiate the dialog with the custom Theme
            val dialog = CustomDialog(context, R.style.CustomDialog)
            // The view is inflated with no parent, so its size comes from the LayoutParams given
            // to addContentView below and not from the layout's root attributes.
            val layout = inflater.inflate(R.layout.dialog_privacy, null)
            dialog.addContentView(layout,
                    LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT))
            val txtAlert = layout.findViewById<TextView>(R.id.txtAlert)
            txtAlert.text = createPrivacyText()
            txtAlert.movementMethod = LinkMovementMethod.getInstance() // 截获链接事件消息
            // 禁止点击是选中状态
            txtAlert.highlightColor = 0

            if (null != positiveButtonClickListener) {
                // The click passes the dialog itself and BUTTON_POSITIVE, as the DialogInterface
                // contract expects; nothing here dismisses the dialog, so the listener has to
                // close it when needed.
                layout.findViewById<Button>(R.id.dialog_sure).setOnClickListener {
                    positiveButtonClickListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            } else {
                layout.findViewById<Button>(R.id.dialog_sure).visibility = View.GONE
            }
            if (null != negativeButtonClickListener) {
                layout.findViewById<Button>(R.id.dialog_cancel).setOnClickListener {
                    negativeButtonClickListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            } else {
                layout.findViewById<Button>(R.id.dialog_cancel).visibility = View.GONE
            }
            dialog.setContentView(layout)
            return dialog
        }

        /**
         * 创建服务协议/隐私政策显示文字
         */
        private fun createPrivacyText(): CharSequence {
            // The message is built as prefix + service title + conjunction + privacy title.
            // indexOf finds the first place each title appears. For example, with a 10-character
            // prefix and a 6-character service title, the service span covers indices 10 to 16.
            val agreeService: String = context.getString(R.string.agree_service)
            val agreePrivacy: String = context.getString(R.string.agree_privacy)
            val agree = context.getString(R.string.alert_agree_service) + agreeService +
                    context.getString(R.string.agree_and) + agreePrivacy
            val agreeServiceIndex = agree.indexOf(agreeService)
            val agreePrivacyIndex = agree.indexOf(agreePrivacy)
            val ssb = SpannableStringBuilder(agree)
            // Each ClickableSpan gets its taps through the LinkMovementMethod set in create, and
            // its onClick passes that link's type to showPrivacyText.
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showPrivacyText(0)
                }

                // The link colour is set after the default link styling has been applied, so it
                // overrides that styling.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // 去掉下划线
                    ds.color = Color.parseColor("#2493FC")
                    ds.isUnderlineText = false
                }
            }, agreeServiceIndex, agreeServiceIndex + agreeService.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showPrivacyText(1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // 去掉下划线
                    ds.color = Color.parseColor("#2493FC")
                    ds.isUnderlineText = false
                }
            }, agreePrivacyIndex, agreePrivacyIndex + agreePrivacy.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            return ssb
        }


        /**
         * 跳转用户服务协议/隐私政策
         */
        private fun showPrivacyText(type: Int) {
            // The type value is 0 for the service link and 1 for the privacy link, as passed by
            // the spans in createPrivacyText.
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
