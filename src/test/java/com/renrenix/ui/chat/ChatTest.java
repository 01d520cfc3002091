package com.renrenix.ui.chat;

import static com.renrenix.ui.autorization.SignInTest.befriend;
import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.map.MapTest.at;
import static com.renrenix.ui.places.PlaceTabTest.call;
import static com.renrenix.ui.places.PlaceTabTest.locate;
import static com.renrenix.ui.places.PlaceTabTest.place;
import static com.renrenix.ui.places.PlaceTabTest.text;
import static com.renrenix.ui.profile.ProfileTest.find;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.Host;
import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.classes.Separator;
import com.renrenix.classes.XMPPChat;
import com.renrenix.classes.XMPPMessage;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.ui.MessageCounter;
import com.renrenix.service.MessageService;
import com.renrenix.ui.people.PeopleListFragment;
import com.renrenix.ui.places.PlaceTabTest;
import com.renrenix.ui.places.PlaceinfoFragment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	static {
		StubServer.url();
	}

	/** The bar's back button of a conversation. */
	static final int BACK = -246374;

	private Host host;

	/** The user leaves the app, which then ends its connection (as its grace period runs out). */
	@After
	public void leave() {
		if (host == null) return;
		host.home();
		host.settle();
	}

	/** The other user's device: a plain Smack client of the XMPP server. */
	static class Phone {
		final XMPPConnection connection;
		final LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		final String login;

		Phone(JSONObject user) throws Exception {
			login = user.getString("jabberLogin");
			connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
			connection.connect();
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					got.add((Message) packet);
				}
			}, new MessageTypeFilter(Message.Type.chat));
			connection.login(login, user.getString("jabberPassword"), "phone");
		}

		/** Joins the room of this place under the user's XMPP login, as the app names itself there. */
		MultiUserChat join(String place) throws Exception {
			MultiUserChat room = new MultiUserChat(connection, room(place));
			room.join(login);
			return room;
		}

		void send(JSONObject to, String text) throws Exception {
			Message message = new Message(to.getString("jabberLogin"), Message.Type.chat);
			message.setBody(text);
			connection.sendPacket(message);
		}

		/** The next message that reaches this device: "sender's bare JID: text". */
		String next() throws InterruptedException {
			Message message = got.poll(20, TimeUnit.SECONDS);
			return message == null ? null : message.getFrom().replaceAll("/.*", "") + ": " + message.getBody();
		}
	}

	/** The bubble of my message with this text. */
	static View bubble(View window, String text) {
		View bubble = text(window, text);
		while (bubble.getId() != R.id.out) bubble = (View) bubble.getParent();
		return bubble;
	}

	/** Runs the app until my message with this text shows as sent (the server took it), at most 20 frames; whether it does. */
	static boolean sent(Host host, View window, String text) {
		for (int i = 0; i < 20 && !bubble(window, text).isEnabled(); i++) host.settle();
		return bubble(window, text).isEnabled();
	}

	/** The user writes this text in the open conversation's input and taps send. */
	public static void write(Host host, String text) {
		View window = host.activity().getWindow().getDecorView();
		((EditText) find(window, R.id.input)).setText(text);
		find(window, R.id.send).performClick();
		host.settle();
	}

	/** Runs the app until its XMPP connection is up. */
	static void connected(Host host) {
		for (int i = 0; i < 20 && !MessageService.isConnected(); i++) host.settle();
		assertTrue(MessageService.isConnected());
	}

	/** The row of the chats list that shows the chat with this user, scrolled into view, or null. */
	static View row(Host host, JSONObject partner) throws Exception {
		return row(host, partner.getString("jabberLogin"), R.id.login, "@" + partner.getString("firstName"));
	}

	/** The row of the chats list that shows the chat with this JID, scrolled into view, or null; its view nameView shows this name. */
	static View row(Host host, String jid, int nameView, String name) {
		ListView list = (ListView) find(host.activity().getWindow().getDecorView(), R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object chat = list.getItemAtPosition(i);
			if (chat instanceof XMPPChat && ((XMPPChat) chat).getJID().equals(jid)) {
				list.setSelection(i);
				host.settle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				// Named as the server knows the user or place.
				assertEquals(name, ((TextView) row.findViewById(nameView)).getText().toString());
				return row;
			}
		}
		return null;
	}

	/** The title of the group of chats (open ones, history) that the chat with this user is in. */
	static String group(Host host, JSONObject partner) throws Exception {
		return group(row(host, partner));
	}

	static String group(View row) {
		ListView list = (ListView) row.getParent();
		int i = list.getPositionForView(row);
		while (!(list.getItemAtPosition(i) instanceof Separator)) i--;
		return ((Separator) list.getItemAtPosition(i)).getTitle();
	}

	/** The message count of the chat with this user, marked "*" while some are unread. */
	static String count(Host host, JSONObject partner) throws Exception {
		MessageCounter counter = (MessageCounter) row(host, partner).findViewById(R.id.count);
		return counter.getText() + (counter.isHasUnreaded() ? "*" : "");
	}

	@Test
	public void aPrivateChatGoesBothWaysThroughTheXmppServer() throws Exception {
		JSONObject erin = existingUser("erin"), dave = existingUser("dave");
		host = signIn("dave");
		connected(host);
		Phone phone = new Phone(erin);
		phone.send(dave, "Hi Dave");
		for (int i = 0; i < 20 && vibrated() == 0; i++) host.settle();
		assertEquals(200, vibrated());

		openTab(host, R.string.tab_chats_tag);
		assertEquals("1*", count(host, erin));
		row(host, erin).performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof ChatDialogUserFragment);
		View window = host.activity().getWindow().getDecorView();
		assertEquals("Hi Dave", ((TextView) find(window, R.id.messageIn)).getText().toString());
		write(host, "Hello Erin");
		assertEquals(dave.getString("jabberLogin") + ": Hello Erin", phone.next());
		assertTrue(sent(host, window, "Hello Erin"));

		// A draft stays with the chat when the user leaves it.
		((EditText) find(window, R.id.input)).setText("See you");
		host.activity().findViewById(BACK).performClick();
		host.settle();
		assertEquals("2", count(host, erin));
		row(host, erin).performClick();
		host.settle();
		assertEquals("See you", ((EditText) find(host.activity().getWindow().getDecorView(), R.id.input)).getText().toString());
	}

	@Test
	public void whileAwayAMessageIsNotifiedAndItsNotificationWaitsForTheConnection() throws Exception {
		JSONObject hank = existingUser("hank"), iris = existingUser("iris");
		host = signIn("iris");
		connected(host);
		Phone phone = new Phone(hank);
		// The app hears that the user left; its grace period (30 s on a device) has not run out.
		host.home();
		shadowOf(Looper.getMainLooper()).idle();
		phone.send(iris, "Are you there?");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) Thread.sleep(100);
		assertEquals(1, shadowOf(manager).size());
		Notification note = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(host.activity().getString(R.string.note_offlineMessages1), note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, vibrated());

		// Once the app is away for good its connection ends: what comes now waits on the server.
		host.settle();
		assertFalse(MessageService.isConnected());
		phone.send(iris, "Call me");
		network(false);
		note.contentIntent.send();
		host.settle();
		View window = host.activity().getWindow().getDecorView();
		assertTrue(Host.describe(host.activity()).endsWith("tab chats > " + ChatTabFragment.class.getName()));
		assertTrue(window.findViewById(R.id.loader).isShown());
		network(true);
		connected(host);
		host.settle();
		assertFalse(window.findViewById(R.id.loader).isShown());
		assertEquals("2*", count(host, hank));
	}

	@Test
	public void messagesWrittenOfflineGoOutInTheirOrderOnConnect() throws Exception {
		JSONObject lena = existingUser("lena"), mike = existingUser("mike");
		host = signIn("mike");
		connected(host);
		Phone phone = new Phone(lena);
		phone.send(mike, "Ping");
		for (int i = 0; i < 20 && vibrated() == 0; i++) host.settle();
		openTab(host, R.string.tab_chats_tag);
		row(host, lena).performClick();
		host.settle();
		network(false);
		host.settle();
		assertFalse(MessageService.isConnected());
		View window = host.activity().getWindow().getDecorView();
		write(host, "One");
		write(host, "Two");
		assertFalse(bubble(window, "Two").isEnabled());
		network(true);
		connected(host);
		assertEquals(mike.getString("jabberLogin") + ": One", phone.next());
		assertEquals(mike.getString("jabberLogin") + ": Two", phone.next());
		assertTrue(sent(host, window, "Two"));
	}

	@Test
	public void aChatIsClosedToTheHistoryThenDeleted() throws Exception {
		JSONObject nina = existingUser("nina"), otto = existingUser("otto");
		host = signIn("otto");
		connected(host);
		new Phone(nina).send(otto, "Hello");
		for (int i = 0; i < 20 && vibrated() == 0; i++) host.settle();
		openTab(host, R.string.tab_chats_tag);
		assertEquals(host.activity().getString(R.string.chattab_02), group(host, nina));
		row(host, nina).performClick();
		host.settle();
		host.activity().findViewById(BACK).performClick();
		host.settle();
		// Read, the chat closes to the history.
		row(host, nina).findViewById(R.id.actions).performClick();
		host.settle();
		assertEquals(host.activity().getString(R.string.chattab_03), group(host, nina));
		row(host, nina).findViewById(R.id.actions).performClick();
		host.settle();
		assertTrue(row(host, nina) == null);
	}

	@Test
	public void aPlaceRoomOpensFromTheCheckInResultAndFromTheChats() throws Exception {
		JSONObject chtom = existingUser("chtom");
		String deli = place(chtom, "Dock Deli", 61.0, 31.0);
		// Two are there already, so the check-in's result offers the room.
		for (String name : new String[] {"chuna", "chval"}) {
			JSONObject user = existingUser(name);
			at(user, 61.0, 31.0);
			call(user, "user.checkIn", "placeId", deli);
		}
		host = signIn("chtom");
		connected(host);
		locate(host, 61.0, 31.0, 10);
		openTab(host, R.string.tab_places_tag);
		PlaceTabTest.tap(host, "Dock Deli");
		PlaceTabTest.tap(host, shown(host.activity()).getView().findViewById(PlaceinfoFragment.BUTTON_CHECKIN));
		PlaceTabTest.tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.postChat));
		assertTrue(shown(host.activity()) instanceof ChatDialogPlaceFragment);
		assertNotNull(PlaceTabTest.text(host, "Chat with Dock Deli"));

		host.activity().findViewById(BACK).performClick();
		host.settle();
		openTab(host, R.string.tab_chats_tag);
		View row = row(host, room(deli), R.id.title, "Dock Deli");
		assertEquals(host.activity().getString(R.string.chattab_02), group(row));
		row.performClick();
		host.settle();
		assertTrue(shown(host.activity()) instanceof ChatDialogPlaceFragment);
	}

	@Test
	public void aPlaceRoomListsWhoIsThereMayorFirstAndMyMessageAlsoReachesThoseAway() throws Exception {
		JSONObject chpia = existingUser("chpia"), chrex = existingUser("chrex"), chsue = existingUser("chsue");
		String cafe = place(chrex, "Corner Cafe", 62.0, 31.0), kiosk = place(chrex, "Corner Kiosk", 62.0, 31.001);
		for (JSONObject user : new JSONObject[] {chpia, chrex, chsue}) at(user, 62.0, 31.0);
		// Sue is checked in at the cafe, away from its room; Rex, its mayor, is in the room from next door.
		call(chsue, "user.checkIn", "placeId", cafe);
		for (String at : new String[] {cafe, cafe, kiosk}) call(chrex, "user.checkIn", "placeId", at);
		call(chpia, "user.checkIn", "placeId", cafe);
		for (String name : new String[] {"chrex", "chsue"}) StubServer.get("/auth/complete?app=vkstandalone&account=" + name + "&device=" + name);
		MultiUserChat room = new Phone(chrex).join(cafe);
		host = signIn("chpia");
		connected(host);
		locate(host, 62.0, 31.0, 10);
		openRoom(host, "Corner Cafe");
		for (int i = 0; i < 20 && !people(host).equals("@chrex* @chsue @chpia"); i++) host.settle();
		assertEquals("@chrex* @chsue @chpia", people(host));

		// An empty or blank input sends nothing, to the room or to those away.
		write(host, "");
		write(host, "    ");
		write(host, "Anyone here?");
		assertEquals(chpia.getString("jabberLogin") + ": Anyone here?", next(room));
		// The server owes the push to those checked in and not in the room.
		JSONArray owed = new JSONArray(StubServer.get("/gcm?device=chsue"));
		assertEquals(1, owed.length());
		assertEquals("Anyone here?", owed.getJSONObject(0).getString("message"));
		assertEquals("[]", StubServer.get("/gcm?device=chrex"));
		room.sendMessage("Come on in");
		for (int i = 0; i < 20 && messages(host).split(", ").length < 2; i++) host.settle();
		assertEquals("Anyone here?, Come on in", messages(host));
		// The header's people open as a list.
		PlaceTabTest.tap(host, PlaceTabTest.text(host, host.activity().getString(R.string.chatdialog_05)));
		assertTrue(shown(host.activity()) instanceof PeopleListFragment);
	}

	@Test
	public void aRoomsHistoryAndMyOwnEchoAreKeptOnce() throws Exception {
		JSONObject chwes = existingUser("chwes"), chxia = existingUser("chxia");
		String pub = place(chxia, "Quay Pub", 63.0, 31.0);
		at(chwes, 63.0, 31.0);
		call(chwes, "user.checkIn", "placeId", pub);
		MultiUserChat room = new Phone(chxia).join(pub);
		room.sendMessage("Before you came");
		assertEquals(chxia.getString("jabberLogin") + ": Before you came", next(room));
		host = signIn("chwes");
		connected(host);
		locate(host, 63.0, 31.0, 10);
		// The room's history comes with each of the app's two joins (it makes the room first).
		openRoom(host, "Quay Pub");
		assertEquals("Before you came", messages(host));
		write(host, "Hello");
		assertEquals(chwes.getString("jabberLogin") + ": Hello", next(room));
		assertEquals("Before you came, Hello", messages(host));

		// Away, the app leaves the room; joined again, the history brings my own message too.
		network(false);
		host.settle();
		room.sendMessage("Where did you go?");
		network(true);
		connected(host);
		for (int i = 0; i < 20 && !messages(host).endsWith("go?"); i++) host.settle();
		assertEquals("Before you came, Hello, Where did you go?", messages(host));
	}

	@Test
	public void aPlaceChatIsClosedLeavingItsRoomThenDeletedOnTheServerToo() throws Exception {
		JSONObject chyan = existingUser("chyan"), chzoe = existingUser("chzoe");
		String pond = place(chzoe, "Mill Pond", 64.0, 31.0);
		at(chyan, 64.0, 31.0);
		call(chyan, "user.checkIn", "placeId", pond);
		MultiUserChat room = new Phone(chzoe).join(pond);
		host = signIn("chyan");
		connected(host);
		locate(host, 64.0, 31.0, 10);
		openRoom(host, "Mill Pond");
		String id = XMPPDatabase.instance().getChatXID(room(pond));
		assertFalse("0".equals(id));
		assertEquals(2, room.getOccupantsCount());
		host.activity().findViewById(BACK).performClick();
		host.settle();
		openTab(host, R.string.tab_chats_tag);

		row(host, room(pond), R.id.title, "Mill Pond").findViewById(R.id.actions).performClick();
		host.settle();
		assertEquals(host.activity().getString(R.string.chattab_03), group(row(host, room(pond), R.id.title, "Mill Pond")));
		assertEquals(1, room.getOccupantsCount());
		row(host, room(pond), R.id.title, "Mill Pond").findViewById(R.id.actions).performClick();
		host.settle();
		assertNull(row(host, room(pond), R.id.title, "Mill Pond"));
		// The server was told: its chat is gone, so adding the room again makes a new one.
		assertFalse(id.equals(((JSONObject) call(chyan, "chat.add", "jabberId", room(pond))).getString("id")));
	}

	@Test
	public void answeringAnInvitationTellsTheInviterInAChat() throws Exception {
		JSONObject chabe = existingUser("chabe"), chbea = existingUser("chbea");
		befriend(chabe, chbea);
		for (String name : new String[] {"Tea Room", "Wine Bar"}) call(chabe, "place.sendInvite", "placeId", place(chabe, name, 65.0, 31.0), "userId", chbea.getString("id"));
		Phone phone = new Phone(chabe);
		host = signIn("chbea");
		connected(host);
		openTab(host, R.string.tab_places_tag);
		PlaceTabTest.tap(host, "Invitations");
		PlaceTabTest.tap(host, PlaceTabTest.row(host, "Tea Room").findViewById(R.id.invite));
		assertEquals(chbea.getString("jabberLogin") + ": " + host.activity().getString(R.string.chat_send_ok) + " \"Tea Room\"", phone.next());
		PlaceTabTest.tap(host, PlaceTabTest.row(host, "Wine Bar").findViewById(R.id.cancel));
		assertEquals(chbea.getString("jabberLogin") + ": " + host.activity().getString(R.string.chat_send_cancel) + " \"Wine Bar\"", phone.next());
	}

	/** The JID of the place's room. */
	static String room(String place) {
		return "p" + place + "@conference.localhost";
	}

	/** The user opens the place they are checked in at from the places tab, then its room with its Chat button. */
	static void openRoom(Host host, String place) {
		openTab(host, R.string.tab_places_tag);
		PlaceTabTest.tap(host, place);
		PlaceTabTest.tap(host, shown(host.activity()).getView().findViewById(PlaceinfoFragment.BUTTON_CHAT));
		assertTrue(shown(host.activity()) instanceof ChatDialogPlaceFragment);
	}

	/** The next message with a text that the room brings this device: "sender's nick: text". */
	static String next(MultiUserChat room) {
		for (Message message = room.nextMessage(20000); message != null; message = room.nextMessage(20000)) {
			if (message.getBody() != null) return StringUtils.parseResource(message.getFrom()) + ": " + message.getBody();
		}
		return null;
	}

	/** The texts of the open chat's messages, in their order. */
	static String messages(Host host) {
		ListView list = (ListView) find(host.activity().getWindow().getDecorView(), R.id.listView);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Object message = list.getItemAtPosition(i);
			if (message instanceof XMPPMessage) texts.append(texts.length() > 0 ? ", " : "").append(((XMPPMessage) message).getText());
		}
		return texts.toString();
	}

	/** Who the open room's header shows, in their order, the mayor's crown as "*". */
	static String people(Host host) {
		ViewGroup group = (ViewGroup) find(host.activity().getWindow().getDecorView(), R.id.itemplace);
		StringBuilder who = new StringBuilder();
		for (int line = 0; group != null && line < group.getChildCount(); line++) {
			ViewGroup users = (ViewGroup) group.getChildAt(line);
			for (int i = 0; i < users.getChildCount(); i++) {
				View user = users.getChildAt(i);
				who.append(who.length() > 0 ? " " : "").append(((TextView) user.findViewById(R.id.text)).getText());
				if (user.findViewById(R.id.crow).isShown()) who.append('*');
			}
		}
		return who.toString();
	}

	/** The device's network goes on or off, as Android tells the app. */
	static void network(boolean on) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/** How long the device last vibrated, in ms. */
	static long vibrated() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}
}
