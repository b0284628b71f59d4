package com.norronor.app.api.responses

/**
 * A customer signed up for an activity.
 */
class ActionCustomer
