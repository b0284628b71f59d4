/*
 * updateTime can change after construction; text cannot.
 */
package com.norronor.app.base.model.repository

/** A searched keyword; updateTime starts at the time of the first search and orders the history. */
class Keywords(val text: String, time: Long) {
    var updateTime: Long = time
}
