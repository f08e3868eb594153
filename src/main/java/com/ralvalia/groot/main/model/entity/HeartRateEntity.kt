/*
 * Holds one heart-rate reading under the HEART_RATE_RESULT_DATA key passed to DataEntity; each
 * setter stores its value and then signals the matching BR id so bound views refresh.
 */
package com.ralvalia.groot.main.model.entity

import com.ralvalia.groot.main.ui.BR

class HeartRateEntity : DataEntity("HEART_RATE_RESULT_DATA") {
    
    // Negative values are stored as given but read back as 0
    var maxValue = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.maxValue)
        }
        get() = if (field < 0) 0 else field
    
    var minValue = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.minValue)
        }
        get() = if (field < 0) 0 else field
    /**
     * Unlike maxValue and minValue, rateValue returns negative values unchanged.
     */
    var rateValue = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.rateValue)
        }
    var rateTime = 0L
        set(value) {
            field = value
            notifyPropertyChanged(BR.rateTime)
        }
}
