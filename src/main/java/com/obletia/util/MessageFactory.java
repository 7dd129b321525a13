/*
 * Builds Messages from the platform's recycled pool through Message.obtain: either an empty
 * message with a what code, or a copy of another message.
 */
package com.obletia.util;

import android.os.Message;

public final class MessageFactory {

    private MessageFactory() {
    }

    public static Message create(int what) {
        Message message = Message.obtain();
        message.what = what;
        return message;
    }

    /**
     * An independent copy, data included.
     */
    public static Message create(Message message) {
        return Message.obtain(message);
    }
}
