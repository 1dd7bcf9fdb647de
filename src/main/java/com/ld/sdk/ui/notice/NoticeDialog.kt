/*
 * Shows a cancelable, full-screen notice dialog whose content depends on the notice type. Image
 * notices get a tappable picture; every other notice, including a null one, gets a background,
 * title, time and HTML body. The init block picks the layout, binds it and sets it as content, so
 * all view setup runs once at construction. Tapping the image, or triggering NoticeDismissCallback
 * (which is handed to HtmlTagHandler), dismisses the dialog and then passes the notice to
 * jumpListener. Calls to show do nothing once the activity is finishing.
 */
package com.ld.sdk.ui.notice

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ld.sdk.core.bean.MsgType
import com.ld.sdk.core.bean.NoticeBean
import com.ld.sdk.internal.LDCallback1
import com.ld.sdk.util.HtmlImageGetter
import com.ld.sdk.util.HtmlTagHandler
import com.ld.sdk.util.PictureHelper
import com.ld.sdk.util.ResourceUtil
import com.ld.sdk.widget.RoundCornerImageView

/**
 * 公告对话框类，继承自 [Dialog]
 *
 * 主要用于显示公告信息，包括图片和文本等内容
 */
class NoticeDialog(private val activity: Activity,private val notice: NoticeBean?, private val jumpListener: LDCallback1<NoticeBean?>) : Dialog(
    activity,
    ResourceUtil.getStyleId(activity, "LD_DialogTheme")
) {

    /**
     * This is false when notice is null, so a null notice falls back to the text layout.
     */
    private val isImageNotice = notice != null && notice.msgType == MsgType.IMAGE.value

    init {
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        val dialogWindow = window
        if (dialogWindow != null) {
            // Assigning the edited params back through the attributes setter is what applies them
            // to the window.
            dialogWindow.attributes = window?.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                if (isImageNotice) {
                    // FLAG_DIM_BEHIND is set, but with a dim amount of 0, so the content behind an
                    // image notice is not darkened.
                    dimAmount = 0.0f
                    flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                }
            }
        }

        val rootLayoutName = if (isImageNotice) "ld_dialog_msg_image_layout" else "ld_dialog_msg_image_text_layout"
        val rootLayout = ResourceUtil.inflate(context, rootLayoutName, null)

        if (isImageNotice) {
            bindImageLayout(rootLayout)
        } else {
            bindTextLayout(rootLayout)
        }

        setContentView(rootLayout)
    }

    /**
     * 绑定图片公告布局
     * @param layout 根布局视图
     */
    private fun bindImageLayout(layout: View) {
        // The found views are cast directly, so a missing id or a different view type makes these
        // casts throw.
        val closeBtn = ResourceUtil.findView(context, "iv_msg_close", layout) as ImageView
        val ivMsg = ResourceUtil.findView(context, "iv_msg", layout) as ImageView

        PictureHelper.loadImage(notice?.imgUrl, ivMsg)

        closeBtn.setOnClickListener { view ->
            dismiss()
        }

        // Unlike the close button, this dismisses the dialog and then notifies jumpListener, the
        // same order NoticeDismissCallback uses.
        ivMsg.setOnClickListener { view ->
            dismiss()
            jumpListener.done(notice)
        }
    }

    /**
     * 绑定文本公告布局
     * @param layout 根布局视图
     */
    private fun bindTextLayout(layout: View) {
        val closeBtn = ResourceUtil.findView(context, "iv_msg_close", layout) as ImageView
        val ivMsgBg = ResourceUtil.findView(context, "iv_msg_bg", layout) as RoundCornerImageView
        val tvTitle = ResourceUtil.findView(context, "tv_msg_title", layout) as TextView
        val tvCreateTime = ResourceUtil.findView(context, "tv_msg_time", layout) as TextView
        val tvMsgContent = ResourceUtil.findView(context, "tv_msg_content", layout) as TextView

        PictureHelper.loadImage(notice?.bgImgUrl, ivMsgBg)

        tvTitle.text = notice?.title

        // This is posted so that it runs after the TextView is laid out. Reading it earlier would
        // give HtmlImageGetter a width of 0.
        tvMsgContent.post {
            initMessageDetailContent(tvMsgContent, this)
        }

        tvCreateTime.text = notice?.createTime

        closeBtn.setOnClickListener { view ->
            dismiss()
        }
    }

    /**
     * 初始化HTML内容展示
     * @param tvContent 目标TextView
     * @param dialog 当前Dialog实例
     */
    private fun initMessageDetailContent(
        tvContent: TextView,
        dialog: NoticeDialog,
    ) {
        val imageGetter = HtmlImageGetter(tvContent.width, tvContent)
        // The handler receives the notice and a callback that can close this dialog and forward
        // the notice.
        val htmlTagHandler = HtmlTagHandler(notice, NoticeDismissCallback(dialog))

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older versions use the legacy
        // overload, which takes no mode flag.
        val htmlText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                notice?.content,
                Html.FROM_HTML_MODE_COMPACT,
                imageGetter,
                htmlTagHandler
            )
        } else {
            Html.fromHtml(notice?.content, imageGetter, htmlTagHandler)
        }
        tvContent.text = htmlText
        // Without this movement method, link spans in the parsed HTML would not respond to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 关闭对话框的回调类
     * @property dialog 需要关闭的Dialog实例
     */
    class NoticeDismissCallback(private val dialog: NoticeDialog) :
        LDCallback1<NoticeBean> {
        /**
         * This is a nested class, not an inner one, so it reaches the dialog's private
         * jumpListener through the dialog it was given.
         */
        override fun done(notice: NoticeBean) {
            dialog.dismiss()
            dialog.jumpListener.done(notice)
        }
    }

    /**
     * 重写显示方法，检查Activity状态
     */
    override fun show() {
        // When the activity is finishing, the dialog stays hidden and no listener is called.
        if (!activity.isFinishing) {
            super.show()
        }
    }
}
