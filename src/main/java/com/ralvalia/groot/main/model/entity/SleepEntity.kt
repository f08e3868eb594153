/*
 * Holds a sleep result under the SLEEP_RESULT_DATA key as display strings plus a
 * StageBar.StageData; every setter stores the value and then signals its BR id so bound views pick
 * up the change.
 */
package com.ralvalia.groot.main.model.entity

import com.ralvalia.groot.main.ui.BR
import com.ralvalia.groot.main.widgets.StageBar

class SleepEntity : DataEntity("SLEEP_RESULT_DATA") {
    
    var startTime = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.startTime)
        }
    
    var endTime = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.endTime)
        }
    
    var total = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.total)
        }
    var hour = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.hour)
        }
    
    var minute = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.minute)
        }
    
    /**
     * Only assigning a new stageData signals BR.stageData; this setter does not see edits made
     * inside the current object.
     */
    var stageData = StageBar.StageData()
        set(value) {
            field = value
            notifyPropertyChanged(BR.stageData)
        }
}
