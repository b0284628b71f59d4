/*
 * Fetches the unread message count and shares a successful value through the app-wide
 * MessageTotalUnReadCountLiveData.
 */
package com.norronor.app.model

import androidx.lifecycle.MutableLiveData
import com.norronor.app.api.MessageApi
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.model.observable.MessageTotalUnReadCountLiveData

class MessageModel : AppModel() {

  private val messageApi: MessageApi by lazy { create(MessageApi::class.java) }

  private val _messageUnReadLiveData = MutableLiveData<InfoResult<Int>>()

  /**
   * 未读消息总数: a successful answer goes to MessageTotalUnReadCountLiveData.
   */
  fun messageUnRead() {
    launch(_messageUnReadLiveData) {
      // also hands the response on unchanged to launch. A failed answer leaves the shared count as
      // it was.
      messageApi.messageUnRead().also {
        if (it.isSuccess) {
          MessageTotalUnReadCountLiveData.postValue(it.data)
        }
      }
    }
  }
}
