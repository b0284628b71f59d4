package com.norronor.app.api.responses

/**
 * A comment on an activity.
 */
class ActionComment
