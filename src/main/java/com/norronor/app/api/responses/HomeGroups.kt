package com.norronor.app.api.responses

/**
 * A group shown on the home page.
 */
class HomeGroups
