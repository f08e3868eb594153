/*
 * Stamina card data; as a data class, its equality compares only the four constructor properties,
 * not type or hasData.
 */
package com.ralvalia.groot.main.model.entity

data class EnergyEntity(var currentValue: Int = 0,
                        var charged: Int? = null,
                        val expend: Int? = null,
                        var time: Long? = null) : DataEntity("STAMINA_RESULT_DATA")
