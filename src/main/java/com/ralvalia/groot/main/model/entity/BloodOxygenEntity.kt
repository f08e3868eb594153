/*
 * Observable blood-oxygen card data whose setters each notify data binding through their BR id;
 * the type string passed up makes getItemType report VIEW_TYPE_FOR_BLOOD.
 */
package com.ralvalia.groot.main.model.entity

import com.ralvalia.groot.main.ui.BR

class BloodOxygenEntity : DataEntity("BLOOD_OXYGEN_RESULT_DATA") {


    var time: Long? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.time)
        }

    var maxValue: Int = 0
        get() = if (field < 0) {
            0
        } else {
            field
        }
        set(value) {
            field = value
            notifyPropertyChanged(BR.maxValue)
        }

    var minValue: Int = 0
        get() = if (field < 0) {
            0
        } else {
            field
        }
        set(value) {
            field = value
            notifyPropertyChanged(BR.minValue)
        }

    var percentage: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.percentage)
        }

}
