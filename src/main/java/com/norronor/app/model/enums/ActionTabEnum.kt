/*
 * Two tab kinds; ordinal follows declaration order, with RecommendAction first.
 */
package com.norronor.app.model.enums

/** The tabs of the activity ("活动") screens. */
enum class ActionTabEnum {
    RecommendAction, MyJoinAction
}
