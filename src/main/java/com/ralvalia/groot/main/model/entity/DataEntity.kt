/*
 * Base for the health-card items of a multi-type list. The type string given by each subclass
 * picks the item's view type, while hasData holds a separate observable state that setters report
 * to data binding.
 */
package com.ralvalia.groot.main.model.entity

import androidx.databinding.BaseObservable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralvalia.groot.main.ui.BR
import java.io.Serializable

open class DataEntity(var type: String? = null) : BaseObservable(), MultiItemEntity,Serializable{

    /**
     * Starts as VIEW_TYPE_FOR_NO_DATA (9); the values 8 to 10 are never returned by getItemType
     * and are only stored here.
     */
    var hasData: Int = VIEW_TYPE_FOR_NO_DATA
        set(value) {
            field = value
            notifyPropertyChanged(BR.hasData)
        }


    override fun getItemType(): Int {
        // A null or unknown type falls back to VIEW_TYPE_FOR_ENERGY, so "PRESSURE_RESULT_DATA"
        // gives 3 while an unlisted string gives 1, the same as stamina.
        return when (type) {
            "STAMINA_RESULT_DATA" -> VIEW_TYPE_FOR_ENERGY
            "HEART_RATE_RESULT_DATA" -> VIEW_TYPE_FOR_RATE
            "PRESSURE_RESULT_DATA" -> VIEW_TYPE_FOR_PRESSURE
            "BLOOD_OXYGEN_RESULT_DATA" -> VIEW_TYPE_FOR_BLOOD
            "STEP_RESULT_DATA" -> VIEW_TYPE_FOR_STEP
            "CALORIE_RESULT_DATA" -> VIEW_TYPE_FOR_EXPEND
            "SLEEP_RESULT_DATA" -> VIEW_TYPE_FOR_SLEEP
            else -> VIEW_TYPE_FOR_ENERGY
        }
    }

    companion object {
        const val VIEW_TYPE_FOR_ENERGY = 1
        const val VIEW_TYPE_FOR_RATE = 2
        const val VIEW_TYPE_FOR_PRESSURE = 3
        const val VIEW_TYPE_FOR_BLOOD = 4
        const val VIEW_TYPE_FOR_STEP = 5
        const val VIEW_TYPE_FOR_EXPEND = 6
        const val VIEW_TYPE_FOR_SLEEP = 7
        const val VIEW_TYPE_FOR_DATA = 8
        const val VIEW_TYPE_FOR_NO_DATA = 9
        const val VIEW_TYPE_FOR_NO_SUPPORT = 10
    }

}
