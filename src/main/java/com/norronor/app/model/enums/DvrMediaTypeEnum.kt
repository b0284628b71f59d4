package com.norronor.app.model.enums

/** The DVR's media lists. */
enum class DvrMediaTypeEnum { Video, Photo }
