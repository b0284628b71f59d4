package com.norronor.app.api.responses

/**
 * A comment on a travel note.
 */
class TravelComment
