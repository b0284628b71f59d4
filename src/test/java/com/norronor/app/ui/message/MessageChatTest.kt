/*
 * Tests the chat screens in three ways. MessageChatDelegate's row building and sending are called
 * directly. The full path runs from Mine's message icon, through the message center, into a room
 * that gets typed, picked and broker-delivered messages. GlideEngine is shown loading a local
 * picture. The first test reaches the private viewDelegate by reflection and feeds it rows. The
 * second builds each activity from the intent the previous screen started, and uses a Moquette
 * broker with MqttService for the incoming message. tearDown closes the room, the hosted
 * fragments, the static MQTT lists and the broker.
 */
package com.norronor.app.ui.message

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.motuofans.app.R
import com.norronor.amap.common.MqttTopics
import com.norronor.app.api.responses.ChatRoomResponse
import com.norronor.app.api.responses.MessageChatResponse
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.glide.GlideEngine
import com.norronor.app.model.enums.MessageTypeEnum
import com.norronor.app.ui.destroyHosts
import com.norronor.app.ui.host
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.pngFile
import com.norronor.app.ui.startBroker
import com.norronor.app.ui.tapInList
import com.yunmoxx.store.mqtt.MqttService
import io.moquette.broker.Server
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import support.mqtt.core.topic.MqttSubscriptions
import support.mqtt.core.topic.TopicSubscription
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.norronor.app.ui.message.chat.MessageChatActivity
import com.norronor.app.ui.message.chat.MessageChatAdapter
import com.norronor.app.ui.message.chat.MessageChatAdapter.ItemTypeEnum
import com.norronor.app.ui.message.chat.MessageChatDelegate
import lib.album.core.setting.AlbumSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import com.norronor.app.ui.user.UserFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.net.Uri

@RunWith(RobolectricTestRunner::class)
class MessageChatTest {

    /**
     * Each message's content is c followed by its id, so image message 3 has content c3, which is
     * what getAllImages should return.
     */
    private fun message(id: String, time: String, type: MessageTypeEnum, mine: Boolean) =
        MessageChatResponse(id, type.type, mine, "u", "n", null, time, "c$id")

    // Room header; history sorted with a time row before each gap of over 5 minutes;
    // a local send appends after the history; the notify tip follows its stored flag; the album
    // starts with the request code and the app's FileProvider; images list the history's pictures
    @Test
    fun chatRoomHistorySendAndAlbum() {
        // The flag is written straight into local_storage before the activity is built, so the
        // screen reads it on creation; a stored true leaves the tip GONE.
        RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE)
            .edit().putBoolean("key_message_notify_tip", true).commit()
        val activity = Robolectric.buildActivity(MessageChatActivity::class.java).setup().get()
        // viewDelegate is declared on the activity's superclass, so the field is looked up there.
        val delegate = activity.javaClass.superclass.getDeclaredField("viewDelegate")
            .apply { isAccessible = true }.get(activity) as MessageChatDelegate
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.messageNotifyTip).visibility)
        delegate.setRoomData(ChatRoomResponse("骑行群", null))
        assertEquals("骑行群", activity.findViewById<TextView>(R.id.tvRoomName).text)

        // The input is out of order; sorted by time, the ids run 1, 2, 3. From 10:00 to 10:04 is 4
        // minutes, so message 2 gets no time row. From 10:04 to 10:10 is 6 minutes, over five, so
        // a time row with a null id goes before 3. The list also starts with a time row.
        val rows = delegate.formatChatBean(arrayListOf(
            message("3", "2024-05-01 10:10:00", MessageTypeEnum.MessageImage, false),
            message("1", "2024-05-01 10:00:00", MessageTypeEnum.MessageContent, true),
            message("2", "2024-05-01 10:04:00", MessageTypeEnum.MessageContent, false)))
        assertEquals(listOf(null, "1", "2", null, "3"), rows.map { it.id })
        // Each row type follows the sender side and the kind: mine or other, text or image.
        assertEquals(listOf(ItemTypeEnum.TimeItem, ItemTypeEnum.MineTextItem, ItemTypeEnum.OtherTextItem,
            ItemTypeEnum.TimeItem, ItemTypeEnum.OtherImageItem).map { it.type }, rows.map { it.itemType })
        delegate.messageChatAdapter.dataSource = rows
        // getFirstMessageId skips the time row at index 0 and returns 1, the oldest message.
        assertEquals("1", delegate.getFirstMessageId())
        assertEquals(listOf("c3"), delegate.getAllImages())

        // The sender id of a local send is taken from the stored key_user_id.
        LocalStorage.putString("key_user_id", "me")
        delegate.sendMessageByType("你好", MessageTypeEnum.MessageContent)
        val sent = delegate.messageChatAdapter.dataSource.last()
        assertEquals("你好", sent.content)
        assertEquals("me", sent.senderId)
        assertEquals(ItemTypeEnum.MineTextItem.type, sent.itemType)
        // Index 5 is the time row placed before the sent message, because the current time is far
        // past the history's last message; the sent row is at index 6.
        assertEquals(ItemTypeEnum.TimeItem.type, delegate.messageChatAdapter.dataSource[5].itemType)
        idleUntil { activity.findViewById<RecyclerView>(R.id.rvMessage).childCount > 0 }

        delegate.startCamera(7)
        // startCamera starts the album for a result, using the request code it was given.
        assertEquals(7, org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertEquals("com.motuofans.app.android7.fileprovider", AlbumSettings.fileProviderAuthority)
    }

    private val broker = Server()
    private var room: ActivityController<MessageChatActivity>? = null

    @After
    fun tearDown() {
        // The room is built only by the second test, so the chain is null-safe.
        room?.pause()?.stop()?.destroy()
        destroyHosts()
        MqttSubscriptions.subscriptions.clear()
        MqttSubscriptions.listeners.clear()
        broker.stopServer()
    }

    // The chat through the screen, reached from Mine's message icon through the message center's
    // categories (another category's row opens no room, only the in-development dialog): the
    // keyboard's send sends the typed text and clears the box; a cancelled photo pick sends
    // nothing, a picked one is sent and a tap previews it; a message on the chat topic, through the
    // broker, follows with its time row
    @Test
    fun chatRoomSendsAndReceives() {
        RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE)
            .edit().putString("key_im_user_id", "42").commit()
        val subscribed = CountDownLatch(1)
        // The broker is up before MqttService starts, and the latch counts the session's
        // subscription.
        val publisher = startBroker(broker, subscribed)
        val tab = host(UserFragment.newInstance())
        tab.findViewById<View>(R.id.ivMessage).performClick()
        // The center is built from the intent the tab recorded, as Android would launch it.
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get()
        // findViewsWithText matches displayed text, so a row is found by its label wherever the
        // list laid it out; a row with no view gives an empty list.
        fun rows(label: String) = ArrayList<View>().also { center.window.decorView.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        idleUntil { rows("订单消息").isNotEmpty() }
        // single fails if the label is missing or appears more than once.
        fun row(label: String) = rows(label).single() as TextView
        val categories = row("订单消息").parent as RecyclerView
        assertEquals(7, categories.adapter!!.itemCount)
        // The order row has a left drawable; the private-message row checked later has none.
        assertNotNull(row("订单消息").compoundDrawables[0])
        tapInList(categories, row("系统通知"))
        // A category with no room starts no activity and shows the develop_waiting dialog instead.
        assertNull(shadowOf(center).nextStartedActivity)
        val waiting = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(center.getString(R.string.develop_waiting), waiting.findViewById<TextView>(android.R.id.message)!!.text.toString())
        waiting.dismiss()
        // Scrolling to the last of the seven rows lays out 私信, so its text can be found.
        categories.scrollToPosition(6)
        idleUntil { rows("私信").isNotEmpty() }
        assertNull(row("私信").compoundDrawables[0])
        tapInList(categories, row("私信"))
        val activity = Robolectric.buildActivity(MessageChatActivity::class.java, shadowOf(center).nextStartedActivity).setup().also { room = it }.get()
        val input = activity.findViewById<EditText>(R.id.etMessage)
        // IME_ACTION_SEND sends the box's text and clears it, so two rounds give two of the user's
        // own text rows.
        for (text in listOf("甲", "乙")) {
            input.setText(text)
            input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        assertEquals("", input.text.toString())
        val photo = pngFile("chat.png")
        // The same data comes back both times, so only the RESULT_OK round adds an image row.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            activity.findViewById<View>(R.id.ivPhoto).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result,
                Intent().setData(Uri.fromFile(photo)))
        }
        val list = activity.findViewById<RecyclerView>(R.id.rvMessage)
        // Index 3 is the image row, after the time row and the two texts; Glide loads it
        // asynchronously, so its drawable is polled.
        idleUntil { list.findViewHolderForAdapterPosition(3)?.itemView?.findViewById<ImageView>(R.id.ivContent)?.drawable != null }
        tapInList(list, list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById(R.id.ivContent))
        // The preview is the latest dialog, and the first child of its content view is the
        // ImageView.
        val preview = (ShadowDialog.getLatestDialog() as Dialog).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        idleUntil { preview.drawable != null }

        // the chat session as the main shell starts it: the chat topic subscribed on the broker
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_imChat))
        val service = Robolectric.buildService(MqttService::class.java, Intent().putExtra("clientId", "13800000000")).create().startCommand(0, 1)
        // The message is published without retain, so the test waits for the subscription first;
        // otherwise the message would be lost.
        assertTrue(subscribed.await(30, TimeUnit.SECONDS))
        // The send time is ten minutes ahead of now, over five minutes past the photo's, so a time
        // row goes before the message at index 4.
        val later = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + 10 * 60_000))
        val arriving = MessageChatResponse("m1", MessageTypeEnum.MessageContent.type, false, "u2", "阿明", null, later, "丙")
        publisher.publish(MqttTopics.INSTANCE.topic_imChat, Gson().toJson(arriving).toByteArray(), 1, false)
        // The message lands at index 5, after its time row.
        idleUntil { list.findViewHolderForAdapterPosition(5)?.itemView?.findViewById<TextView>(R.id.tvContent)?.text == "丙" }
        val rows = (list.adapter as MessageChatAdapter).dataSource
        // Time rows have null content, and the picked image row holds the file's path.
        assertEquals(listOf(null, "甲", "乙", photo.path, null, "丙"), rows.map { it.content })
        assertEquals(listOf(ItemTypeEnum.TimeItem, ItemTypeEnum.MineTextItem, ItemTypeEnum.MineTextItem,
            ItemTypeEnum.MineImageItem, ItemTypeEnum.TimeItem, ItemTypeEnum.OtherTextItem).map { it.type }, rows.map { it.itemType })
        // The time row carries the arriving message's send time.
        assertEquals(later, rows[4].sendTime)
        publisher.disconnect()
        service.destroy()
    }

    // The picker's image engine loads a local picture through Glide
    @Test
    fun glideEngineLoadsPhoto() {
        val png = pngFile("p.png")
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // A fixed 4 by 4 layout size gives Glide its target size without a layout pass.
        val view = ImageView(activity).apply { layoutParams = android.view.ViewGroup.LayoutParams(4, 4) }
        GlideEngine.getInstance().loadPhoto(activity, Uri.fromFile(png), view)
        // Glide decodes on its own threads and posts the result, so the looper runs until the
        // drawable is set.
        idleUntil { view.drawable != null }
        assertNotNull(view.drawable)
    }
}
