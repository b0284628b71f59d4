package com.norronor.app.api.responses

/**
 * One entry of a ranking.
 */
class RankResponse
