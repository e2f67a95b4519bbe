/*
 * Buffers app messages in one FIFO queue per runtime message class, created on the first offer of
 * that class, so a consumer takes only the messages of the class it names. Every method locks the
 * map, so calls from different threads do not interleave.
 */
package com.epson.pulsenseview.global;

import com.epson.pulsenseview.entity.appmessage.IAppMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/***
 * メッセージをクラス別のキューにまとめておくクラス
 */
public class AppMessageQueue {
    /**
     * Keys are exact runtime classes from getClass(), so a message of a subclass is stored and
     * polled under the subclass, not under its parent type.
     */
    private Map<Class<? extends IAppMessage>, Queue<IAppMessage>> queue = new HashMap<>();

    public void offer(IAppMessage msg) {
        synchronized (queue) {
            Queue<IAppMessage> objMsg = queue.get(msg.getClass());

            if (objMsg == null) {
                objMsg = new LinkedBlockingQueue<>();
                queue.put(msg.getClass(), objMsg);
            }

            objMsg.offer(msg);
        }
    }

    /**
     * Returns the oldest message queued for exactly cls, or null when that class was never offered
     * or its queue is empty.
     */
    public <T extends IAppMessage> T poll(Class<T> cls) {
        synchronized (queue) {
            if (queue.containsKey(cls)) {
                Object obj = queue.get(cls).poll();

                if (obj != null) {
                    return cls.cast(obj);
                }
            }
            return null;
        }
    }

    /**
     * Copies the class's queue in insertion order and then clears it under the same lock, so no
     * message is lost or returned twice; returns an empty list, never null, when nothing is
     * queued.
     */
    public <T extends IAppMessage> List<T> pollAll(Class<T> cls) {
        synchronized (queue) {
            List<T> list = new ArrayList<>();

            if (queue.containsKey(cls)) {
                for (Object obj : queue.get(cls)) {
                    list.add(cls.cast(obj));
                }
                queue.get(cls).clear();
            }

            return list;
        }
    }

    /**
     * Empties the queue but leaves it in the map; a class that was never offered is ignored.
     */
    public void clear(Class<? extends IAppMessage> cls) {
        synchronized (queue) {
            if (queue.containsKey(cls)) {
                queue.get(cls).clear();
            }
        }
    }
}
