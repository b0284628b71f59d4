/*
 * Carries an id and an integer state describing a follow-status change, as a request type whose
 * equality and hash depend only on those two fields.
 */
package com.norronor.app.model.observable

import com.norronor.app.base.api.BaseRequest

//关注状态改变
data class FollowState(val id:String,val state:Int) : BaseRequest(){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FollowState) return false

        if (id != other.id) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Standard 31-multiplier combine: id's hash, then state added.
        result = 31 * result + state
        return result
    }
}
