package com.obletia.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.obletia.service.ObletiaService;

import java.util.ArrayList;

/**
 * Client of the telemetry service: connect(), startEngine(), stopEngine() and disconnect().
 * Messages said before the connection is up are sent when it comes up.
 */
public final class ObletiaClient {
    private static final String TAG = "ObletiaClient";

    private final Context context;
    private final ArrayList<Message> pending = new ArrayList<Message>();
    private Messenger service;
    private boolean bound;

    // Nothing in the app reads the engine's broadcasts; they are only logged.
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Log.d(TAG, "message " + message.what);
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binding gives no service to talk to.
            if (binder == null) return;
            service = new Messenger(binder);
            for (Message message : pending) {
                send(message);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public ObletiaClient(Context context) {
        this.context = context;
    }

    /** Binds the service and registers with it. */
    public void connect() {
        bound = context.bindService(new Intent(context, ObletiaService.class), connection, Context.BIND_AUTO_CREATE);
        send(3);
    }

    /** Unregisters and unbinds. */
    public void disconnect() {
        send(4);
        if (bound) {
            context.unbindService(connection);
        }
        bound = false;
        service = null;
        pending.clear();
    }

    /** Starts the engine. */
    public void startEngine() {
        send(1);
    }

    /** Stops the engine. */
    public void stopEngine() {
        send(2);
    }

    private void send(int what) {
        Message message = Message.obtain(null, what);
        message.replyTo = replyTo;
        if (service == null) {
            pending.add(message);
        } else {
            send(message);
        }
    }

    private void send(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            Log.w(TAG, "service gone", e);
        }
    }
}
