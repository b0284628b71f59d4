/*
 * Builds MQTT topic strings for the user's location reports and chat, and for one team's info,
 * route, break-up, membership and member position events. User topics embed the LocalStorage value
 * under "key_im_user_id", and team topics the value under "key_team_id". The public static fields
 * are built once, when the class loads. The getters on INSTANCE read LocalStorage again on every
 * call, and each setter replaces one static field.
 */
package com.norronor.amap.common;

import com.norronor.app.base.util.LocalStorage;

/**
 * <p>
 * 描述：mqtt的topic
 */
public final class MqttTopics {

    /**单例*/
    public static final MqttTopics INSTANCE = new MqttTopics();

    /**
     * 上报位置的topic
     */
    public static String topic_updateLocation = "motorfans/telemetry/travel_team/" +
            LocalStorage.INSTANCE.getString("key_im_user_id") + "/member/location";

    /**
     * 聊天消息的topic
     */
    public static String topic_imChat = "motorfans/im_room/member/" +
            LocalStorage.INSTANCE.getString("key_im_user_id") + "/message/asyn";
    /**
     * 队伍信息变化的topic
     */
    public static String topic_teamUpdateInfo = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/update_info";

    /**
     * 队伍路线变化的topic
     */
    public static String topic_teamUpdateRoute = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/update_route";
    /**
     * 队伍解散
     */
    public static String topic_teamBreakUp = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/break_up";

    /**
     * 队伍新人加入的topic
     */
    public static String topic_teamMemberJoin = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/join";

    /**
     * 队伍成员退出
     */
    public static String topic_teamMemberLeave = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/leave";

    /**
     * 位置变更
     */
    public static String topic_teamMemberPositionChange = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/position_change";


    /**
     * 成员位置变化
     */
    public static String topic_teamMemberLocationChange = "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/location_change";


    /**
     * The getters build each topic when read, from the ids stored in LocalStorage now, so a user
     * or team saved after this class was loaded is picked up.
     */
    public String getTopic_updateLocation() {
        // This topic is keyed by the user id, but it sits under the telemetry travel_team path
        // instead of the im_room path that the chat topic uses.
        return "motorfans/telemetry/travel_team/" +
            LocalStorage.INSTANCE.getString("key_im_user_id") + "/member/location";
    }

    /**
     * Writes a static field, so the new value is seen by every reader of
     * MqttTopics.topic_updateLocation, whichever instance made the call.
     */
    public void setTopic_updateLocation(String topic_updateLocation) {
        MqttTopics.topic_updateLocation = topic_updateLocation;
    }

    public String getTopic_imChat() {
        // The user id is inserted between the fixed member prefix and the "/message/asyn" suffix.
        return "motorfans/im_room/member/" +
            LocalStorage.INSTANCE.getString("key_im_user_id") + "/message/asyn";
    }

    public void setTopic_imChat(String topic_imChat) {
        // As with every setter here, only the static field changes.
        MqttTopics.topic_imChat = topic_imChat;
    }

    public String getTopic_teamUpdateInfo() {
        // This getter and each team getter below share the prefix "motorfans/travel_team/<team
        // id>", so all of them follow the team id stored at the moment of the call.
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/update_info";
    }

    public void setTopic_teamUpdateInfo(String topic_teamUpdateInfo) {
        MqttTopics.topic_teamUpdateInfo = topic_teamUpdateInfo;
    }

    public String getTopic_teamUpdateRoute() {
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/update_route";
    }

    public void setTopic_teamUpdateRoute(String topic_teamUpdateRoute) {
        MqttTopics.topic_teamUpdateRoute = topic_teamUpdateRoute;
    }

    public String getTopic_teamBreakUp() {
        // Ends in "/break_up".
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/break_up";
    }

    public void setTopic_teamBreakUp(String topic_teamBreakUp) {
        MqttTopics.topic_teamBreakUp = topic_teamBreakUp;
    }

    public String getTopic_teamMemberJoin() {
        // Join and leave topics sit under the team's "/member" segment.
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/join";
    }

    public void setTopic_teamMemberJoin(String topic_teamMemberJoin) {
        MqttTopics.topic_teamMemberJoin = topic_teamMemberJoin;
    }

    public String getTopic_teamMemberLeave() {
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/leave";
    }

    public void setTopic_teamMemberLeave(String topic_teamMemberLeave) {
        MqttTopics.topic_teamMemberLeave = topic_teamMemberLeave;
    }

    public String getTopic_teamMemberPositionChange() {
        // A topic separate from getTopic_teamMemberLocationChange below: this one ends in
        // "position_change" and that one in "location_change".
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/position_change";
    }

    public void setTopic_teamMemberPositionChange(String topic_teamMemberPositionChange) {
        MqttTopics.topic_teamMemberPositionChange = topic_teamMemberPositionChange;
    }

    public String getTopic_teamMemberLocationChange() {
        // The same team prefix with a "/member/location_change" suffix.
        return "motorfans/travel_team/" +
            LocalStorage.INSTANCE.getString("key_team_id") + "/member/location_change";
    }

    public void setTopic_teamMemberLocationChange(String topic_teamMemberLocationChange) {
        MqttTopics.topic_teamMemberLocationChange = topic_teamMemberLocationChange;
    }
}
