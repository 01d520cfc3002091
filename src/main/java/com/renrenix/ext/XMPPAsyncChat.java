/*
 * Wraps a Smack XMPPConnection for one account, doing the connection setup, connect and login on
 * background tasks and reporting outcomes through three callback interfaces. The constructor
 * builds the connection and registers packet providers, after which connect() logs in, so
 * connect() fails until the constructor's task has succeeded. Every sent and received packet
 * passes through the shared packet listeners and is fanned out to the current received or sent
 * callback by type. Joined multi-user rooms are cached in mucs by room JID, and destroy() leaves
 * them, drops the connection and nulls the state, after which the object cannot reconnect.
 */
package com.renrenix.ext;

import android.util.Log;

import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.controllers.NetworkConnectivity;
import com.renrenix.messenger.Messenger;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.apache.http.conn.HttpHostConnectException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.provider.DelayInfoProvider;

public class XMPPAsyncChat implements ConnectionListener {

    public interface OnXMPPChatCreated {
        void onCreated(XMPPAsyncChat sender);
    }

    public interface OnXMPPChatPacket {
        void onMessage(XMPPAsyncChat sender, Message message);

        void onPresence(XMPPAsyncChat sender, Presence presence);

        void onIQ(XMPPAsyncChat sender, IQ iq);
    }

    public interface OnXMPPChatConnectionState {
        void onConnected(XMPPAsyncChat sender);

        void onDisconnected(XMPPAsyncChat sender);

        void onError(XMPPAsyncChat sender, Exception e);
    }

    private static class AcceptAll implements PacketFilter {
        @Override
        public boolean accept(Packet packet) {
            return true;
        }
    }

    /**
     * Posts MESSAGE_UPDCHATINFO with the room JID for every participant packet the room delivers,
     * so the UI can refresh that room's info.
     */
    private static class ParticipantPacketListener implements PacketListener {

        private String jid;

        public ParticipantPacketListener(String jid) {
            this.jid = jid;
        }

        @Override
        public void processPacket(Packet packet) {
            Messenger.sendMessage(Messenger.MESSAGE_UPDCHATINFO, this.jid);
        }

        public String getJid() {
            return jid;
        }

        /**
         * Equality and hash depend only on the room JID, so two separately created listeners for
         * the same room compare equal; leaveRoom relies on this to name the listener it removes.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParticipantPacketListener)) return false;
            ParticipantPacketListener n = (ParticipantPacketListener) o;
            return n.getJid().equals(jid);
        }

        @Override
        public int hashCode() {
            return jid.hashCode() + 7735;
        }

    }

    /**
     * One instance serves incoming packets and one serves outgoing ones; the callback is read at
     * dispatch time, so setters called after setup take effect for later packets.
     */
    private class LocalPacketListener implements PacketListener {
        private boolean incoming;

        public LocalPacketListener(boolean incoming) {
            this.incoming = incoming;
        }

        @Override
        public void processPacket(Packet packet) {
            XMPPAsyncChat.OnXMPPChatPacket listener;
            if (incoming) {
                listener = onXMPPChatPacketReceived;
            } else {
                listener = onXMPPChatPacketSended;
            }
            if (listener != null) {
                if (packet instanceof Message) {
                    listener.onMessage(XMPPAsyncChat.this, (Message) packet);
                }
                if (packet instanceof Presence) {
                    listener.onPresence(XMPPAsyncChat.this, (Presence) packet);
                }
                if (packet instanceof IQ) {
                    listener.onIQ(XMPPAsyncChat.this, (IQ) packet);
                }
            }
        }
    }

    /**
     * Static, so shared by every instance; generateResource never returns a value equal to it.
     */
    private static String lastResource = "";

    private String login;
    private String pass;
    private volatile String host;
    /**
     * Built by configureConnection when the host is set, and must exist before the XMPPConnection
     * is constructed from it.
     */
    private volatile ConnectionConfiguration connectionConfiguration;
    private volatile XMPPConnection xmppConnection;
    private volatile XMPPAsyncChat.OnXMPPChatConnectionState onXMPPChatConnectionState;
    private volatile XMPPAsyncChat.OnXMPPChatPacket onXMPPChatPacketReceived;
    private volatile XMPPAsyncChat.OnXMPPChatPacket onXMPPChatPacketSended;
    private final PacketListener incomingPacketListener = new LocalPacketListener(true);
    private final PacketListener outgoingPacketListener = new LocalPacketListener(false);

    /**
     * Rooms joined through joinRoom, keyed by room JID; set to null by destroy, after which
     * isConnected is false, so the room methods no longer touch it.
     */
    private HashMap<String, MultiUserChat> mucs;

    /**
     * The work runs in a background task; success is reported through onCreated and failure
     * through onError of the state callback passed here, not through a return value or exception.
     */
    public XMPPAsyncChat(String login, String pass, final XMPPAsyncChat.OnXMPPChatCreated onXMPPChatCreated, final XMPPAsyncChat.OnXMPPChatConnectionState onXMPPChatConnectionState, final XMPPAsyncChat.OnXMPPChatPacket onXMPPChatPacketReceived, final XMPPAsyncChat.OnXMPPChatPacket onXMPPChatPacketSended) {
        this.login = login;
        this.pass = pass;

        mucs = new HashMap<String, MultiUserChat>();

        new RenrenixAsyncTask<Void, Void, Boolean>(this) {

            private Exception lastException;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Fails fast with a connection exception when the device has no network, so
                    // the caller's onError sees a network-style error.
                    if (!NetworkConnectivity.isConnected()) {
                        throw new HttpHostConnectException(null, null);
                    }

                    // Takes the host from the part of the login after "@" and, through setHost,
                    // builds connectionConfiguration, which the next steps need before the
                    // connection can be created.
                    setHost(RenrenixUtils.getStringAfter(login, "@", false));
                    setOnXMPPChatConnectionState(onXMPPChatConnectionState);
                    setOnXMPPChatPacketReceived(onXMPPChatPacketReceived);
                    setOnXMPPChatPacketSended(onXMPPChatPacketSended);
                    xmppConnection = new XMPPConnection(connectionConfiguration);
                    // AcceptAll lets every packet through, so the listeners see all traffic in
                    // both directions and filter only by type.
                    xmppConnection.addPacketListener(incomingPacketListener, new AcceptAll());
                    xmppConnection.addPacketSendingListener(outgoingPacketListener, new AcceptAll());
                    // Registers parsers for data forms, room user and admin and owner queries,
                    // delay stamps and offline message info, so these extensions arrive as typed
                    // objects rather than raw XML.
                    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.smackx.provider.DataFormProvider());
                    ProviderManager.getInstance().addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new org.jivesoftware.smackx.provider.MUCUserProvider());
                    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/muc#admin", new org.jivesoftware.smackx.provider.MUCAdminProvider());
                    ProviderManager.getInstance().addIQProvider("query", "http://jabber.org/protocol/muc#owner", new org.jivesoftware.smackx.provider.MUCOwnerProvider());
                    ProviderManager.getInstance().addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
                    ProviderManager.getInstance().addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
                    L.i("XMPPAsyncChat created");
                    return true;
                } catch (Exception e) {
                    lastException = e;
                    L.e(e.toString());
                    // Tears down whatever was built before the failure, leaving xmppConnection
                    // null so a later connect() reports an IllegalStateException.
                    XMPPAsyncChat.this.destroy();
                    return false;
                }
            }

            @Override
            protected void postExecute(Boolean result) {
                if (result) {
                    if (onXMPPChatCreated != null) {
                        onXMPPChatCreated.onCreated(XMPPAsyncChat.this);
                    }
                } else {
                    if (onXMPPChatConnectionState != null) {
                        onXMPPChatConnectionState.onError(XMPPAsyncChat.this, lastException);
                    }
                }
            }
        }.execute();
    }

    /**
     * Each step sits inside an outer try, so a failure anywhere is only logged and destroy never
     * throws to its caller.
     */
    public void destroy() {
        try {
            if (xmppConnection != null) {
                try {
                    // Room keys are copied first so rooms can be removed from mucs while iterating
                    // over the copy.
                    Vector<String> rooms = new Vector<String>();
                    rooms.addAll(mucs.keySet());
                    for (String k : rooms) {
                        mucs.remove(k).leave();
                    }
                } catch (Exception e) {
                    L.e("Exit from rooms: " + e.toString());
                }
                mucs = null;
                // The connection listener is removed before the disconnect, so the state callback
                // is not told of a close that this method itself causes.
                xmppConnection.removeConnectionListener(this);
                if (xmppConnection.isConnected()) {
                    xmppConnection.disconnect();
                }
                xmppConnection.removePacketListener(incomingPacketListener);
                xmppConnection.removePacketSendingListener(outgoingPacketListener);
                xmppConnection = null;
                host = null;
                connectionConfiguration = null;
                L.i("XMPPAsyncChat destroyed");
            }
        } catch (Exception e) {
            L.e(e.toString());
        }
    }

    /**
     * Must follow a successful constructor task; any failure in connect or login destroys the
     * whole object, so a new instance is needed to try again.
     */
    public void connect() {
        new RenrenixAsyncTask<Void, Void, Boolean>(this) {

            private Exception lastException;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (xmppConnection == null) {
                        throw new IllegalStateException("XMPPConnection not created");
                    }
                    xmppConnection.connect();
                    // The listener is attached only after the socket connect succeeds, so
                    // connection-closed events are reported from then on, including during login.
                    xmppConnection.addConnectionListener(XMPPAsyncChat.this);
                    // Each login uses a freshly generated resource that differs from lastResource.
                    xmppConnection.login(login, pass, generateResource());
                    L.i("XMPPAsyncChat connected");
                    return true;
                } catch (Exception e) {
                    lastException = e;
                    L.e(e.toString() + " " + Log.getStackTraceString(e));
                    XMPPAsyncChat.this.destroy();
                    return false;
                }
            }

            @Override
            protected void postExecute(Boolean result) {
                if (onXMPPChatConnectionState != null) {
                    if (result) {
                        onXMPPChatConnectionState.onConnected(XMPPAsyncChat.this);
                    } else {
                        onXMPPChatConnectionState.onError(XMPPAsyncChat.this, lastException);
                    }
                }
            }
        }.executeParallel();
    }

    private void setHost(String host) {
        this.host = host;
        configureConnection();
    }

    /**
     * True only when a connection exists, is open and has completed login; every room and send
     * method checks this first.
     */
    public boolean isConnected() {
        return (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated());
    }

    private void configureConnection() {
        connectionConfiguration = new ConnectionConfiguration(host);
        // Requires TLS, skips loading the roster at login, disables automatic reconnection and
        // leaves compression off.
        connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        connectionConfiguration.setRosterLoadedAtLogin(false);
        connectionConfiguration.setReconnectionAllowed(false);
        connectionConfiguration.setCompressionEnabled(false);
    }

    /**
     * Starting from lastResource guarantees at least one pass; each pass yields the app_jres
     * string, an underscore and a random number from 0 to 9999998, retried while it equals
     * lastResource.
     */
    private String generateResource() {
        String nres = lastResource;
        while (nres.equals(lastResource)) {
            nres = Res.S(R.string.app_jres) + "_" + String.valueOf(new Random().nextInt(9999999));
        }
        return nres;
    }

    /**
     * Returns the cached room if present; otherwise it creates or joins the room and caches it
     * only after the join succeeds. When not connected it returns null.
     */
    public MultiUserChat joinRoom(String roomjid) {
        MultiUserChat muc = null;
        if (isConnected()) {
            muc = mucs.get(roomjid);
            if (muc == null) {
                try {
                    muc = new MultiUserChat(xmppConnection, roomjid);
                    try {
                        // Creating and submitting an empty submit form asks the server for an
                        // instant room with its default settings; if the room already exists this
                        // fails, and the failure is only logged so the join below still runs.
                        muc.create(roomjid);
                        Form f = new Form(Form.TYPE_SUBMIT);
                        muc.sendConfigurationForm(f);
                    } catch (Exception e) {
                        L.e(e.toString());
                    }
                    // Registered before the join, so the presences of those already in the room
                    // also refresh its header.
                    muc.addParticipantListener(new ParticipantPacketListener(roomjid));
                    muc.join(login + lastResource);
                    mucs.put(roomjid, muc);
                } catch (Exception e) {
                    L.e(e.toString());
                    // On a failed join the room object is returned without being cached, so a
                    // later call builds a new one.
                    return muc;
                }
            }
            try {
                // Rejoins a cached room the server no longer counts as joined, passing login and
                // pass as nickname and room password; failures are logged and the room is still
                // returned.
                if (!muc.isJoined()) {
                    muc.join(login, pass);
                }
            } catch (Exception e) {
                L.e(e.toString());
            }
        }
        return muc;
    }

    public void leaveRoom(String roomjid) {
        if (!isConnected()) {
            return;
        }
        MultiUserChat muc = mucs.get(roomjid);
        if (muc != null) {
            muc.leave();
            // A fresh listener works here because listeners compare equal by room JID.
            muc.removeParticipantListener(new ParticipantPacketListener(roomjid));
        }
        // The entry is removed even when no room was cached, which is harmless.
        mucs.remove(roomjid);
    }

    /**
     * Returns occupant nicknames, the resource part of each occupant JID, so room@conference/alice
     * yields alice. The list is empty when not connected, the room is not cached, or listing
     * fails.
     */
    public Collection<String> getOccupants(String roomjid) {
        Collection<String> list = new Vector<String>();
        if (isConnected()) {
            MultiUserChat muc = mucs.get(roomjid);
            if (muc != null) {
                try {
                    Iterator<String> affiliate = muc.getOccupants();
                    while (affiliate.hasNext()) {
                        list.add(StringUtils.parseResource(affiliate.next()));
                    }
                } catch (Exception e) {
                    L.e(e.toString());
                }
            }
        }
        return list;
    }

    /**
     * Goes through joinRoom, so sending to a room not yet joined joins it first; true means the
     * message was handed to the room, not that it was delivered.
     */
    public boolean sendGroupMessage(String id, String jid, String text) {
        boolean result = false;
        if (isConnected()) {
            try {
                Message message = new Message(jid, Message.Type.groupchat);
                // The caller-supplied id becomes the packet ID, so the copy seen by the
                // sent-packet callback can be matched to the caller's record.
                message.setPacketID(id);
                message.setBody(text);
                MultiUserChat muc = joinRoom(jid);
                if (muc != null) {
                    muc.sendMessage(message);
                    result = true;
                }
            } catch (Exception e) {
                L.e(e.toString());
            }
        }
        return result;
    }

    /**
     * One-to-one chat message with the caller's id as packet ID; the result comes entirely from
     * sendPacket.
     */
    public boolean sendMessage(String id, String jid, String text) {
        Message message = new Message(jid, Message.Type.chat);
        message.setPacketID(id);
        message.setBody(text);
        return sendPacket(message);
    }

    /**
     * Returns false without sending when not connected; true only means the packet was passed to
     * the connection.
     */
    public boolean sendPacket(Packet packet) {
        boolean result = false;
        if (isConnected()) {
            xmppConnection.sendPacket(packet);
            result = true;
        }
        return result;
    }

    @Override
    public void connectionClosed() {
        if (onXMPPChatConnectionState != null) {
            onXMPPChatConnectionState.onDisconnected(XMPPAsyncChat.this);
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        if (onXMPPChatConnectionState != null) {
            onXMPPChatConnectionState.onError(XMPPAsyncChat.this, e);
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
        if (onXMPPChatConnectionState != null) {
            onXMPPChatConnectionState.onError(XMPPAsyncChat.this, e);
        }
    }

    @Override
    public void reconnectionSuccessful() {
        if (onXMPPChatConnectionState != null) {
            onXMPPChatConnectionState.onConnected(XMPPAsyncChat.this);
        }
    }

    public void setOnXMPPChatConnectionState(XMPPAsyncChat.OnXMPPChatConnectionState onXMPPChatConnectionState) {
        this.onXMPPChatConnectionState = onXMPPChatConnectionState;
    }

    public void setOnXMPPChatPacketReceived(XMPPAsyncChat.OnXMPPChatPacket onXMPPChatPacketReceived) {
        this.onXMPPChatPacketReceived = onXMPPChatPacketReceived;
    }

    public void setOnXMPPChatPacketSended(XMPPAsyncChat.OnXMPPChatPacket onXMPPChatPacketSended) {
        this.onXMPPChatPacketSended = onXMPPChatPacketSended;
    }
}
