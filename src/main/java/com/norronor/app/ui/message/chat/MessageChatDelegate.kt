/*
 * Runs the view side of a chat screen: it binds the layout, owns the message list adapter, and
 * turns server history or locally sent text and images into MessageChatBean rows. formatChatBean
 * and sendMessageByType share lastMessageTime, and a time separator row is added only when a
 * message comes more than five minutes after the previous one processed. Each call leaves
 * lastMessageTime at the last message it handled, so the order of these calls decides where
 * separators appear. Keyboard events resize a spacer view, and helper methods open the photo album
 * or preview an image.
 */
package com.norronor.app.ui.message.chat

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.motuofans.app.R
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.yummo.app.databinding.MessageChatActivityBinding
import com.norronor.app.api.responses.ChatRoomResponse
import com.norronor.app.api.responses.MessageChatBean
import com.norronor.app.api.responses.MessageChatResponse
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.framework.load.BaseLoadHelper
import com.norronor.app.base.util.DateUtil
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.glide.GlideEngine
import com.norronor.app.model.enums.MessageTypeEnum
import com.norronor.app.model.enums.MessageTypeEnum.MessageContent
import com.norronor.app.model.enums.MessageTypeEnum.MessageImage
import com.norronor.app.model.enums.MessageTypeEnum.MessageSystem
import com.norronor.app.model.enums.MessageTypeEnum.MessageTime
import com.norronor.app.ui.message.chat.MessageChatAdapter.ItemTypeEnum.MineImageItem
import com.norronor.app.ui.message.chat.MessageChatAdapter.ItemTypeEnum.MineTextItem
import com.norronor.app.ui.message.chat.MessageChatAdapter.ItemTypeEnum.SystemItem
import com.norronor.app.ui.message.chat.MessageChatAdapter.ItemTypeEnum.TimeItem
import com.norronor.app.util.FileUtils
import com.norronor.app.util.SoftKeyBoardListener
import lib.album.core.setting.AlbumSettings
import com.huantansheng.easyphotos.EasyPhotos
import lib.preview.viewer.ImagePreviewer
import java.io.File

class MessageChatDelegate : NoTitleBarDelegate() {

    // Reuses the binding stored on the delegate, otherwise binds the first child of the content view
    val viewBinding: MessageChatActivityBinding by lazy {
        var binding = viewBindingObj as MessageChatActivityBinding?
        if (binding == null) {
            // bind is a static method of the generated binding class, so invoke gets null as its
            // target, and the content view's first child must be the layout's root.
            binding = MessageChatActivityBinding::class.java.getMethod("bind", View::class.java)
                    .invoke(null, content.getChildAt(0)) as MessageChatActivityBinding
            viewBindingObj = binding
        }
        binding
    }

    /**
     * The first access to the adapter also sets up the RecyclerView with a vertical linear layout
     * and no item animator, so rows change without animation.
     */
    val messageChatAdapter: MessageChatAdapter by lazy {
        val adapter = MessageChatAdapter(activity)
        viewBinding.rvMessage.layoutManager = LinearLayoutManager(activity)
        viewBinding.rvMessage.adapter = adapter
        viewBinding.rvMessage.itemAnimator = null
        adapter
    }

    /**
     * Timestamp of the last message processed. It starts at 0, so the first message gets a time
     * row whenever its timestamp is more than 300000 past that zero.
     */
    var lastMessageTime: Long = 0

    // Minimum gap in milliseconds between two messages before a time item is inserted
    val distanceTime = 5 * 60 * 1000

    override fun getContentLayoutId() = R.layout.message_chat_activity

    /**
     * super runs first so the binding and views exist before the keyboard listener and the tip
     * visibility use them.
     */
    override fun initWidget(intent: Intent) {
        super.initWidget(intent)
        setSoftBoardHeight()
        setMessageNotifyTipVisible()
    }

    /**
     * The loading helper wraps the message list, not the view passed in.
     */
    override fun getLoadViewHelper(view: View): BaseLoadHelper {
        return BaseLoadHelper(viewBinding.rvMessage, activity)
    }

    /**
     * A null response leaves the room name and logo unchanged. The default avatar drawable is used
     * for both the placeholder and the error image.
     */
    fun setRoomData(data: ChatRoomResponse?) {
        data?.run {
            viewBinding.tvRoomName.text = roomName
            viewBinding.ivRoomLogo.setDrawCircle()
            ImageUtils.display(activity, logo, viewBinding.ivRoomLogo, R.drawable.user_default_avatar, R.drawable.user_default_avatar)
        }
    }

    override fun onShow() {
        super.onShow()
        fitCustomTitle(viewBinding.titleBar)
        setLightMode(activity)
    }


    private fun setSoftBoardHeight() {
        SoftKeyBoardListener.setListener(activity, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            // The spacer takes the keyboard height so the input stays above it, and then the list
            // jumps to its last row.
            override fun keyBoardShow(height: Int) {
                viewBinding.keyboardSpace.layoutParams.apply {
                    this.height = height
                    viewBinding.keyboardSpace.layoutParams = this
                }
                viewBinding.rvMessage.scrollToPosition(messageChatAdapter.itemCount - 1)
            }

            override fun keyBoardHide(height: Int) {
                viewBinding.keyboardSpace.layoutParams.apply {
                    this.height = 0
                    viewBinding.keyboardSpace.layoutParams = this
                }
            }
        })
    }


    /**
     * The separator check and the update of lastMessageTime both use the same date string, and the
     * update runs even when no row is added. For example, with the last message at 10:00:00, a
     * send at 10:04:00 gives a gap of 240000 and no row, while a send at 10:06:00 gives 360000 and
     * adds one.
     */
    fun sendMessageByType(content: String, type: MessageTypeEnum) {
        val date = DateUtil.getNowDate()
        if (checkAddTimeItem(date)) {
            val timeMessage = MessageChatBean(null, null, TimeItem.type, null, null, null, date, null)
            messageChatAdapter.appendData(timeMessage)
        }
        lastMessageTime = DateUtil.stringToTimestamp(date)
        // Sent messages map only to the sender's own item types. Any other type falls back to a
        // text row.
        val itemType = when (type) {
            MessageImage -> MineImageItem
            MessageContent -> MineTextItem
            MessageTime -> TimeItem
            MessageSystem -> SystemItem
            else -> MineTextItem
        }.type
        // The sender fields are read from values saved locally for the signed-in user.
        val message = MessageChatBean(null, null, itemType, LocalStorage.getString("key_user_id"),
                LocalStorage.getString("key_nick_name"), LocalStorage.getString("key_avatar"), DateUtil.getNowDate(), content)
        messageChatAdapter.appendData(message)

        messageChatAdapter.notifyItemInserted(messageChatAdapter.realItemCount - 1)
        scrollToLastPosition()
    }

    fun scrollToLastPosition() {
        // The guard keeps an empty list from scrolling to position -1.
        if (messageChatAdapter.realItemCount > 0) {
            viewBinding.rvMessage.smoothScrollToPosition(messageChatAdapter.realItemCount - 1)
        }
    }


    fun getEditText(): String {
        return viewBinding.etMessage.text.toString()
    }

    fun clearEditText() {
        viewBinding.etMessage.setText("")
    }


    /**
     * Time rows are built with a null id, so the scan skips them and returns the id of the first
     * real message in list order. It returns null when the list is missing or has no ids.
     */
    fun getFirstMessageId(): String? {
        messageChatAdapter.dataSource?.let { dataSource ->
            for (data in dataSource) {
                if (!TextUtils.isEmpty(data.id)) {
                    return data.id
                }
            }
        }
        return null
    }


    fun formatChatBean(chat: List<MessageChatResponse>?): MutableList<MessageChatBean> {
        val chatBeanList = ArrayList<MessageChatBean>()
        chat?.run {
            (this as ArrayList<MessageChatResponse>).sortBy { DateUtil.stringToTimestamp(it.sendTime) }
            for (data in chat) {
                // Each message is compared with the one before it, so separators mark gaps of more
                // than five minutes within a page. Messages at 09:00, 09:03 and 09:20 get
                // separators before 09:00 and 09:20.
                if (checkAddTimeItem(data.sendTime)) {
                    val timeMessage = MessageChatBean(null, MessageTime.type, TimeItem.type, null, null, null, data.sendTime, null)
                    chatBeanList.add(timeMessage)
                }
                // The item type comes from the message type together with isCurrent, which picks
                // between the sender's own layout and the other side's.
                val message = MessageChatBean(data.id, data.type, MessageChatAdapter.ItemTypeEnum.getItemType(data.type, data.isCurrent), data.senderId, data.senderName, data.senderAvatar, data.sendTime, data.content)
                chatBeanList.add(message)
                lastMessageTime = DateUtil.stringToTimestamp(data.sendTime)
            }
        }

        return chatBeanList
    }

    private fun checkAddTimeItem(messageTime: String): Boolean {
        // The comparison is strict, so a gap of exactly five minutes adds no separator.
        return DateUtil.stringToTimestamp(messageTime) - lastMessageTime > distanceTime
    }


    private fun setSmartRefreshHeaderStyle() {
        val header = viewBinding.refreshLayout.refreshHeader as ClassicsHeader
        header.setSpinnerStyle(SpinnerStyle.Scale)
    }

    fun setMessageNotifyTipVisible() {
        // A stored true hides the tip. Otherwise the tip is shown.
        val hideMessageNotifyTip = LocalStorage.getBoolean("key_message_notify_tip")
        viewBinding.messageNotifyTip.visibility = if (hideMessageNotifyTip) View.GONE else View.VISIBLE
    }


    fun startCamera(requestCode: Int) {
        // The shared AlbumSettings are set before builder.start, so they apply to this launch. The
        // chosen photos come back through requestCode.
        val builder = EasyPhotos.createAlbum(activity, true, true, GlideEngine.getInstance())
        AlbumSettings.fileProviderAuthority = String.format("%s.android7.fileprovider", "com.motuofans.app")
        AlbumSettings.isCompress = false
        AlbumSettings.isGif = false
        AlbumSettings.timeStamp = 0
        builder.start(requestCode)
    }

    fun getAllImages(): List<String> {
        // Rows with empty content are filtered out first, so the fallback to "" never applies.
        return messageChatAdapter.dataSource.filter {
            it.type == MessageImage.type && !TextUtils.isEmpty(it.content)
        }.map { it.content ?: "" }
    }

    fun previewPhoto(url: String, imageView: ImageView) {
        val previewer = ImagePreviewer.INSTANCE
        previewer.setImage(url, imageView)
        // The loader uses network loading for any URL that starts with "http", which also covers
        // https. Otherwise it shows an existing local file, and if neither applies it leaves the
        // view untouched.
        previewer.setImageLoader(ImagePreviewer.ImageLoader { iv, url ->
            when {
                url.startsWith("http") -> ImageUtils.display(iv.context, url, iv)
                FileUtils.fileExists(url) -> ImageUtils.displayLocal(iv.context, File(url), iv)
                else -> {
                }
            }
        })
        previewer.start(activity as AppCompatActivity)
    }

}
