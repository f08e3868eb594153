/*
 * Holds step progress under STEP_RESULT_DATA, with each setter signalling its BR id; distance is
 * text defaulting to "0", while step and target are ints starting at 0.
 */
package com.ralvalia.groot.main.model.entity

import com.ralvalia.groot.main.ui.BR

class StepEntity : DataEntity("STEP_RESULT_DATA") {
    
    var distance = "0"
        set(value) {
            field = value
            notifyPropertyChanged(BR.distance)
        }
    
    var step = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.step)
        }
    
    var target = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.target)
        }
}
