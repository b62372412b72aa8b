package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.api.entity.resp.RecommendApp
import cn.wandersnail.widget.dialog.BaseDialog

import com.bumptech.glide.Glide

import top.valvanix.blehelper.R

/**
 * One highly recommended app with its detail text. Each button asks the callback, which returns
 * true when the dialog should close.
 */
class HighRecommendAppDialog(activity: Activity, app: RecommendApp, callback: Callback) :
    BaseDialog<HighRecommendAppDialog>(activity, R.layout.high_recommend_app_dialog) {

    interface Callback {
        fun onViewDetail(): Boolean

        fun onIgnore(): Boolean
    }

    init {
        // Width is 85% of the screen width, as the plain recommendation dialog.
        setSize((UiUtils.getDisplayScreenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        view.findViewById<TextView>(R.id.tvTitle).text = app.name
        view.findViewById<TextView>(R.id.tvContent).text = app.detail
        app.iconUrl?.let {
            Glide.with(activity).load(it).into(view.findViewById<ImageView>(R.id.ivIcon))
        }
        view.findViewById<TextView>(R.id.tvPositive).setOnClickListener {
            if (callback.onViewDetail()) {
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvNegative).setOnClickListener {
            if (callback.onIgnore()) {
                dismiss()
            }
        }
    }
}
