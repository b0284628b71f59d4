/*
 * MyConcern is the only list kind declared here.
 */
package com.norronor.app.model.enums

/** Which list the attention screen opens on. */
enum class AttentionStateEnum {
    MyConcern
}
