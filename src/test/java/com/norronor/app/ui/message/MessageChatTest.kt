package com.norronor.app.ui.message

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.norronor.app.api.responses.ChatRoomResponse
import com.norronor.app.api.responses.MessageChatResponse
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.glide.GlideEngine
import com.norronor.app.model.enums.MessageTypeEnum
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.pngFile
import com.norronor.app.ui.message.chat.MessageChatActivity
import com.norronor.app.ui.message.chat.MessageChatAdapter.ItemTypeEnum
import com.norronor.app.ui.message.chat.MessageChatDelegate
import lib.album.core.setting.AlbumSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.net.Uri

@RunWith(RobolectricTestRunner::class)
class MessageChatTest {

    private fun message(id: String, time: String, type: MessageTypeEnum, mine: Boolean) =
        MessageChatResponse(id, type.type, mine, "u", "n", null, time, "c$id")

    // J-APP-20: room header; history sorted with a time row before each gap of over 5 minutes;
    // a local send appends after the history; the notify tip follows its stored flag; the album
    // starts with the request code and the app's FileProvider; images list the history's pictures
    @Test
    fun chatRoomHistorySendAndAlbum() {
        RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE)
            .edit().putBoolean("key_message_notify_tip", true).commit()
        val activity = Robolectric.buildActivity(MessageChatActivity::class.java).setup().get()
        val delegate = activity.javaClass.superclass.getDeclaredField("viewDelegate")
            .apply { isAccessible = true }.get(activity) as MessageChatDelegate
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.messageNotifyTip).visibility)
        delegate.setRoomData(ChatRoomResponse("骑行群", null))
        assertEquals("骑行群", activity.findViewById<TextView>(R.id.tvRoomName).text)

        val rows = delegate.formatChatBean(arrayListOf(
            message("3", "2024-05-01 10:10:00", MessageTypeEnum.MessageImage, false),
            message("1", "2024-05-01 10:00:00", MessageTypeEnum.MessageContent, true),
            message("2", "2024-05-01 10:04:00", MessageTypeEnum.MessageContent, false)))
        assertEquals(listOf(null, "1", "2", null, "3"), rows.map { it.id })
        assertEquals(listOf(ItemTypeEnum.TimeItem, ItemTypeEnum.MineTextItem, ItemTypeEnum.OtherTextItem,
            ItemTypeEnum.TimeItem, ItemTypeEnum.OtherImageItem).map { it.type }, rows.map { it.itemType })
        delegate.messageChatAdapter.dataSource = rows
        assertEquals("1", delegate.getFirstMessageId())
        assertEquals(listOf("c3"), delegate.getAllImages())

        LocalStorage.putString("key_user_id", "me")
        delegate.sendMessageByType("你好", MessageTypeEnum.MessageContent)
        val sent = delegate.messageChatAdapter.dataSource.last()
        assertEquals("你好", sent.content)
        assertEquals("me", sent.senderId)
        assertEquals(ItemTypeEnum.MineTextItem.type, sent.itemType)
        assertEquals(ItemTypeEnum.TimeItem.type, delegate.messageChatAdapter.dataSource[5].itemType)
        idleUntil { activity.findViewById<RecyclerView>(R.id.rvMessage).childCount > 0 }

        delegate.startCamera(7)
        assertEquals(7, org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertEquals("com.motuofans.app.android7.fileprovider", AlbumSettings.fileProviderAuthority)
    }

    // J-APP-38: the picker's image engine loads a local picture through Glide
    @Test
    fun glideEngineLoadsPhoto() {
        val png = pngFile("p.png")
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val view = ImageView(activity).apply { layoutParams = android.view.ViewGroup.LayoutParams(4, 4) }
        GlideEngine.getInstance().loadPhoto(activity, Uri.fromFile(png), view)
        idleUntil { view.drawable != null }
        assertNotNull(view.drawable)
    }
}
