/*
 * Stand-in for the SmartFox 2X Java/Android client (sfs2x.client.SmartFox). It opens no socket: the
 * "connection" is a session with the in-process tournament zone server (TournamentServer), which
 * answers each request. As with the real client, events reach the listeners on the client's own
 * event thread (one background thread per client, in order), and isConnected() turns true when
 * connect() is called and false when the connection ends.
 */
package sfs2x.client;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ConfigData;

public class SmartFox {
    private static final String TAG = "SFS2X";
    private static final AtomicInteger THREADS = new AtomicInteger();

    private final boolean debug;
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private ScheduledExecutorService eventThread;
    private volatile boolean connected;
    private volatile Room lastJoinedRoom;

    public SmartFox(boolean debug) {
        this.debug = debug;
    }

    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) listeners.put(eventType, list = new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeAllEventListeners() {
        listeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Always false in this stub; the real client reports whether it fell back to the BlueBox HTTP
     * tunnel.
     */
    public boolean useBlueBox() {
        return false;
    }

    public Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    /** Connects to the zone server; CONNECTION follows on the event thread. */
    public void connect(ConfigData cfg) {
        if (connected) return;
        Log.d(TAG, "connect " + cfg.getHost() + ":" + cfg.getPort() + ", zone " + cfg.getZone());
        connected = true;
        // Host, port and zone are only logged; the real client opens a socket to that host and
        // port.
        TournamentServer.connect(this);
    }

    /** The stand-in's traffic is not encrypted; the handshake succeeds while connected. */
    public void initCrypto() {
        Map<String, Object> args = new HashMap<>();
        args.put("success", connected);
        post(new SFSEvent(SFSEvent.CRYPTO_INIT, args), 0);
    }

    /** Closes the connection; CONNECTION_LOST (reason "manual") follows, as with the real client. */
    public void disconnect() {
        if (!connected) return;
        TournamentServer.disconnect(this);
        lost("manual");
    }

    public void send(IRequest request) {
        if (!connected) {
            Log.w(TAG, "send while not connected: " + request.getClass().getSimpleName());
            return;
        }
        if (debug) Log.d(TAG, "send " + request.getClass().getSimpleName());
        TournamentServer.handle(this, request);
    }

    // ---- called by TournamentServer

    /** The connection ended: CONNECTION_LOST is the last event this connection delivers. */
    synchronized void lost(String reason) {
        connected = false;
        Map<String, Object> args = new HashMap<>();
        args.put("reason", reason);
        post(new SFSEvent(SFSEvent.CONNECTION_LOST, args), 0);
        eventThread.shutdown();
    }

    /** Ends the connection without any event (the server was reset). */
    synchronized void kill() {
        connected = false;
        if (eventThread != null) eventThread.shutdownNow();
    }

    /** Queues an event for the listeners, on the client's event thread, after delayMs. */
    synchronized void post(final BaseEvent event, long delayMs) {
        if (eventThread == null || eventThread.isShutdown()) {
            eventThread = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "SFS-client-" + THREADS.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
        }
        try {
            eventThread.schedule(() -> deliver(event), delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "event after close dropped: " + event.getType());
        }
    }

    private void deliver(BaseEvent event) {
        Map<String, Object> args = event.getArguments();
        switch (event.getType()) {
            case SFSEvent.LOGOUT: lastJoinedRoom = null; break;
            case SFSEvent.ROOM_JOIN: lastJoinedRoom = (Room) args.get("room"); break;
            case SFSEvent.USER_EXIT_ROOM:
                if (((User) args.get("user")).isItMe()) lastJoinedRoom = null;
                break;
            default:
        }
        List<IEventListener> list;
        synchronized (this) {
            List<IEventListener> registered = listeners.get(event.getType());
            list = registered == null ? new ArrayList<IEventListener>() : new ArrayList<>(registered);
        }
        for (IEventListener listener : list) {
            try {
                listener.dispatch(event);
            } catch (Exception e) {
                Log.e(TAG, "listener failed on " + event.getType(), e);
            }
        }
    }
}
