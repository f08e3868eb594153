/*
 * Serializable calorie history in three nullable lists, one with entries per hour for a day and
 * two with entries per day label for week and month. The nested classes are Serializable too, so
 * the lists serialize.
 */
package com.ralvalia.groot.main.model.entity

import java.io.Serializable

data class HealthCalorieEntity(var day: List<ExpendDay>? = null, var week: List<ExpendWeek>? = null, var month: List<ExpendMonth>? = null):Serializable {

    data class ExpendDay(var hour: Int? = null, var expend: Int? = null):Serializable
    data class ExpendWeek(var day: String? = null, var expend: Int? = null):Serializable
    data class ExpendMonth(var day: String? = null, var expend: Int? = null):Serializable

}
