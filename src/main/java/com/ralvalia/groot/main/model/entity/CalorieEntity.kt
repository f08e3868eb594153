/*
 * Observable calorie card holding a target and a value; each setter notifies its BR id, and the
 * type string selects VIEW_TYPE_FOR_EXPEND.
 */
package com.ralvalia.groot.main.model.entity

import com.ralvalia.groot.main.ui.BR

class CalorieEntity : DataEntity("CALORIE_RESULT_DATA") {

    var target: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.target)
        }


    var value: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.value)
        }

}
