/*
 * Pressure figures under PRESSURE_RESULT_DATA; its fields signal no property changes, and all but
 * currentProgress start null.
 */
package com.ralvalia.groot.main.model.entity

data class PressureEntity(
        var time: Long? = null,var average: Int? = null, var maxValue: Int? = null, var currentProgress: Int? = 0
) : DataEntity("PRESSURE_RESULT_DATA")
