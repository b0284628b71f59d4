/*
 * Wires the chat screen to MessageChatDelegate, which holds the list, the input and the sending.
 * The MQTT listener is added in onCreate and removed in onDestroy, so live messages reach the list
 * only while the screen exists. The album pick comes back through onActivityResult under
 * PHOTO_REQUEST_CODE.
 */
package com.norronor.app.ui.message.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.gson.Gson
import com.motuofans.app.R
import com.norronor.amap.common.MqttTopics
import com.norronor.app.api.responses.MessageChatResponse
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.model.enums.MessageTypeEnum
import com.norronor.app.util.FileUtils
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener
import org.eclipse.paho.client.mqttv3.MqttMessage
import support.mqtt.core.topic.MqttSubscriptions

/**
 * The chat room screen, the host of MessageChatDelegate: the keyboard's send action sends the typed
 * text, the photo button sends a photo picked from the album, a tapped image is previewed, and a
 * message arriving on the chat topic while the room is open is added to the list.
 */
class MessageChatActivity : BaseActivity<MessageChatDelegate>() {
    companion object {
        private const val PHOTO_REQUEST_CODE = 1

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageChatActivity::class.java))
        }
    }

    /** A message of the chat topic: the server's MessageChatResponse in JSON. */
    private val chatListener: (String, MqttMessage) -> Unit = { topic, message ->
        if (topic == MqttTopics.INSTANCE.topic_imChat) {
            // Each payload is parsed as one MessageChatResponse. formatChatBean may turn it into
            // several rows, and all of them are appended before a single notifyDataSetChanged and
            // a scroll to the end.
            val chat = Gson().fromJson(message.toString(), MessageChatResponse::class.java)
            viewDelegate.formatChatBean(arrayListOf(chat)).forEach { viewDelegate.messageChatAdapter.appendData(it) }
            viewDelegate.messageChatAdapter.notifyDataSetChanged()
            viewDelegate.scrollToLastPosition()
        }
    }

    override fun getDelegateClass() = MessageChatDelegate::class.java

    override fun onCreate() {
        viewDelegate.viewBinding.etMessage.setOnEditorActionListener { _, actionId, _ ->
            val send = actionId == EditorInfo.IME_ACTION_SEND && viewDelegate.getEditText().isNotEmpty()
            if (send) {
                viewDelegate.sendMessageByType(viewDelegate.getEditText(), MessageTypeEnum.MessageContent)
                viewDelegate.clearEditText()
            }
            send
        }
        // The request code lets onActivityResult tell this result from any other.
        viewDelegate.setOnClickListener({ viewDelegate.startCamera(PHOTO_REQUEST_CODE) }, R.id.ivPhoto)
        viewDelegate.viewBinding.rvMessage.addOnItemTouchListener(object : SimpleRecyclerClickListener() {
            override fun onItemClick(view: View, position: Int) {
                val item = viewDelegate.messageChatAdapter.getItem(position)
                if (viewDelegate.messageChatAdapter.isImage(item)) {
                    // An image row without content does nothing when tapped.
                    viewDelegate.previewPhoto(item.content ?: return, view.findViewById(R.id.ivContent))
                }
            }
        })
        // The listener must be added before live messages can appear.
        MqttSubscriptions.addListener(chatListener)
    }

    /** The picked photo (its file's path) is sent as an image message; a cancelled pick sends nothing. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, and a result with no uri, also stop here.
        if (requestCode != PHOTO_REQUEST_CODE || resultCode != Activity.RESULT_OK || uri == null) return
        // A uri that FileUtils cannot turn into a path sends nothing.
        val path = FileUtils.getRealFilePath(this, uri) ?: return
        viewDelegate.sendMessageByType(path, MessageTypeEnum.MessageImage)
    }

    override fun onDestroy() {
        // Removes the same lambda instance that onCreate added, which is why it is held in a
        // property.
        MqttSubscriptions.listeners.remove(chatListener)
        super.onDestroy()
    }
}
