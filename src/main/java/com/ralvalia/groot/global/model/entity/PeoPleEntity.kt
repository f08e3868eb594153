/*
 * Holds a contact's name, phone, note, letter and pinyin strings, which default to null; the two
 * nullable check flags default to false instead.
 */
package com.ralvalia.groot.global.model.entity

import java.io.Serializable

data class PeoPleEntity(
        var name: String? = null,
        var phone: String? = null,
        var note: String? = null,
        var letter: String? = null,
        var pinyin: String? = null,
        var isCheck: Boolean? = false,
        var unCheck: Boolean? = false
) : Serializable
