/*
 * Holds process-wide callback lists in static fields: three send lists of three-argument callbacks
 * returning Boolean and one receive list of two-argument callbacks returning Unit. Callers
 * register, remove and clear entries through the static methods. The same mutable ArrayList
 * instances are also exposed through public fields and getters, so every reader sees each change
 * at once.
 */
package com.norronor.comunication.callback;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class TransparentDataPool {
    /**
     * The instance carries no state; every member is static.
     */
    public static final TransparentDataPool INSTANCE = new TransparentDataPool();

    public static final List<Function3<byte[], Integer, Boolean, Boolean>> sendCommandListeners = new ArrayList<>();
    public static final List<Function3<byte[], Integer, Boolean, Boolean>> sendNotifyListeners = new ArrayList<>();
    public static final List<Function3<byte[], Integer, Boolean, Boolean>> sendExtendListeners = new ArrayList<>();
    public static final List<Function2<byte[], Integer, Unit>> receiveListeners = new ArrayList<>();

    public static List<Function3<byte[], Integer, Boolean, Boolean>> getSendNotifyListeners() {
        return sendNotifyListeners;
    }

    public static List<Function3<byte[], Integer, Boolean, Boolean>> getSendCommandListeners() {
        return sendCommandListeners;
    }

    public static List<Function3<byte[], Integer, Boolean, Boolean>> getSendExtendListeners() {
        return sendExtendListeners;
    }

    public static List<Function2<byte[], Integer, Unit>> getReceiveListeners() {
        return receiveListeners;
    }

    // 注册监听器
    public static void addSendNotifyListener(Function3<byte[], Integer, Boolean, Boolean> listener) {
        // Duplicates are kept, so adding one listener twice makes it appear twice.
        sendNotifyListeners.add(listener);
    }

    public static void addSendCommandListener(Function3<byte[], Integer, Boolean, Boolean> listener) {
        sendCommandListeners.add(listener);
    }

    public static void addSendExtendListener(Function3<byte[], Integer, Boolean, Boolean> listener) {
        sendExtendListeners.add(listener);
    }

    public static void addReceiveListener(Function2<byte[], Integer, Unit> listener) {
        receiveListeners.add(listener);
    }

    // 移除监听器
    public static void removeSendNotifyListener(Function3<? super byte[], ? super Integer, ? super Boolean, Boolean> listener) {
        // Removes only the first entry equal to the argument, normally the same lambda instance
        // that was added; a listener not in the list is ignored.
        sendNotifyListeners.remove(listener);
    }

    public static void removeSendCommandListener(Function3<? super byte[], ? super Integer, ? super Boolean, Boolean> listener) {
        sendCommandListeners.remove(listener);
    }

    public static void removeSendExtendListener(Function3<? super byte[], ? super Integer, ? super Boolean, Boolean> listener) {
        sendExtendListeners.remove(listener);
    }

    public static void removeReceiveListener(Function2<? super byte[], ? super Integer, Unit> listener) {
        receiveListeners.remove(listener);
    }

    // 清除所有监听器
    public static void clearSendListeners() {
        // Leaves receiveListeners untouched; clearReceiveListeners empties that list.
        sendCommandListeners.clear();
        sendNotifyListeners.clear();
        sendExtendListeners.clear();
    }

    public static void clearReceiveListeners() {
        receiveListeners.clear();
    }
}
