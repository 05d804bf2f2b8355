package com.example.hikerview.utils

object CollectionTools {

    /**
     * True when both lists have the same size and each pair at the same position is equal by the
     * given comparison; two null lists are equal.
     */
    fun eq(list1: List<Any?>?, list2: List<Any?>?, compare: (Any?, Any?) -> Boolean): Boolean {
        if (list1 == null || list2 == null) {
            // One null and one non-null list give false. Two nulls give true.
            return list1 == list2
        }
        if (list1.size != list2.size) {
            return false
        }
        // Stops at the first pair the comparison rejects. Two empty lists are equal.
        return list1.indices.all { compare(list1[it], list2[it]) }
    }
}
