/*
 * Pinyin conversion and a search for the index of the first contact whose uppercased letter starts
 * with a given char, or -1 if none does.
 */
package com.ralvalia.groot.global.addressbook

import com.ralvalia.groot.global.model.entity.PeoPleEntity
import com.ralvalia.groot.global.util.Pinyin4jUtil

fun toPinyin(str: String): String {
    return Pinyin4jUtil.toPinyin(str, true)
}

fun findFirstIndexOfLetter(mList: List<PeoPleEntity>, letter: Char): Int {
    for (i in mList.indices) {
        // Entries with a null letter are skipped, and the letter argument must be uppercase to
        // ever match.
        val l = mList[i].letter?.uppercase() ?: continue
        if (l[0] == letter) return i
    }
    return -1
}
