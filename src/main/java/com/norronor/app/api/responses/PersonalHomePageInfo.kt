package com.norronor.app.api.responses

/**
 * A user's public home page.
 */
class PersonalHomePageInfo
