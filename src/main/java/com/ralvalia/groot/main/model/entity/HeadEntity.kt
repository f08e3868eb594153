/*
 * Observable header summary of step, sport and expend totals, targets and progress values, each
 * setter notifying data binding through its BR id. A helper loads a named string resource in
 * Chinese or US English.
 */
package com.ralvalia.groot.main.model.entity

import androidx.databinding.BaseObservable
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.util.ResourcesUtil
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.main.ui.BR
import java.io.Serializable
import java.util.Locale

class HeadEntity : BaseObservable(),Serializable {

    /**
     * Looks up the resource id by name, then reads it in the app's current locale when LocaleUtil
     * reports Chinese. Any other locale is forced to Locale.US, so every non-Chinese user gets the
     * US strings.
     */
    fun getStringByLocal(strings: String): String {
        return ResourcesUtil.getStringId(AppRuntime.application, strings).run {
            if (LocaleUtil.isChinese()) {
                AppRuntime.application.getString(this)
            } else {
                ResourcesUtil.getStringForLocale(AppRuntime.application, this, Locale.US)
            }
        }
    }

    var targetStep: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.targetStep)
        }

    var totalStep: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.totalStep)
        }
    var totalSport: Int = 0
        get() = field.div(60)
        set(value) {
            field = value
            notifyPropertyChanged(BR.totalSport)
        }
    var progressSport: Float = 0F
        set(value) {
            field = value
            notifyPropertyChanged(BR.progressSport)
        }

    var progressStep: Float = 0F
        set(value) {
            field = value
            notifyPropertyChanged(BR.progressStep)
        }

    var progressExpend: Float = 0F
        set(value) {
            field = value
            notifyPropertyChanged(BR.progressExpend)
        }

    var targetSport: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.targetSport)
        }

    var targetExpend: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.targetExpend)
        }

    var totalExpend: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.totalExpend)
        }


}
