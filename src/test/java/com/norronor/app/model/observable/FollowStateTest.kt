/*
 * Checks that FollowState compares by both id and state, with a matching hashCode, so equal
 * changes collapse to a single entry in a set.
 */
package com.norronor.app.model.observable

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class FollowStateTest {

    @Test
    fun followChangesAreValuesOfIdAndState() {
        val followed = FollowState("u1", 1)
        assertEquals(followed, FollowState("u1", 1))
        assertEquals(followed.hashCode(), FollowState("u1", 1).hashCode())
        assertNotEquals(followed, FollowState("u1", 0))
        assertNotEquals(followed, FollowState("u2", 1))
        assertEquals(1, setOf(followed, FollowState("u1", 1)).size)
    }
}
