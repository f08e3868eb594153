/*
 * Orders contacts by their letter string in natural String order, treating a null letter as empty
 * so it sorts first.
 */
package com.ralvalia.groot.global.addressbook

import com.ralvalia.groot.global.model.entity.PeoPleEntity

class LettersSorting : Comparator<PeoPleEntity> {
    override fun compare(p1: PeoPleEntity, p2: PeoPleEntity): Int {
        val letter1 = p1.letter ?: ""
        val letter2 = p2.letter ?: ""
        return letter1.compareTo(letter2)
    }
}
