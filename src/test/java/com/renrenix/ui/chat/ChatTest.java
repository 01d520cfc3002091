package com.renrenix.ui.chat;

import static com.renrenix.ui.autorization.SignInTest.existingUser;
import static com.renrenix.ui.autorization.SignInTest.shown;
import static com.renrenix.ui.autorization.SignInTest.signIn;
import static com.renrenix.ui.profile.ProfileTest.find;
import static com.renrenix.ui.profile.ProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.renrenix.ext.ui.MessageCounter;
import com.renrenix.service.MessageService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

		Phone(JSONObject user) throws Exception {
			connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
			connection.connect();
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					got.add((Message) packet);
				}
			}, new MessageTypeFilter(Message.Type.chat));
			connection.login(user.getString("jabberLogin"), user.getString("jabberPassword"), "phone");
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

	/** Runs the app until its XMPP connection is up. */
	static void connected(Host host) {
		for (int i = 0; i < 20 && !MessageService.isConnected(); i++) host.settle();
		assertTrue(MessageService.isConnected());
	}

	/** The shown text view with this text under the view, or null. */
	static TextView text(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The row of the chats list that shows the chat with this user, scrolled into view, or null. */
	static View row(Host host, JSONObject partner) throws Exception {
		ListView list = (ListView) find(host.activity().getWindow().getDecorView(), R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object chat = list.getItemAtPosition(i);
			if (chat instanceof XMPPChat && ((XMPPChat) chat).getJID().equals(partner.getString("jabberLogin"))) {
				list.setSelection(i);
				host.settle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				// Named as the server knows the user.
				assertEquals("@" + partner.getString("firstName"), ((TextView) row.findViewById(R.id.login)).getText().toString());
				return row;
			}
		}
		return null;
	}

	/** The title of the group of chats (open ones, history) that the chat with this user is in. */
	static String group(Host host, JSONObject partner) throws Exception {
		View row = row(host, partner);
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
		EditText input = (EditText) find(window, R.id.input);
		input.setText("Hello Erin");
		find(window, R.id.send).performClick();
		host.settle();
		assertEquals(dave.getString("jabberLogin") + ": Hello Erin", phone.next());
		View bubble = text(window, "Hello Erin");
		while (bubble.getId() != R.id.out) bubble = (View) bubble.getParent();
		assertTrue(bubble.isEnabled());

		// A draft stays with the chat when the user leaves it.
		input.setText("See you");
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
		for (String text : new String[] {"One", "Two"}) {
			((EditText) find(window, R.id.input)).setText(text);
			find(window, R.id.send).performClick();
			host.settle();
		}
		View bubble = text(window, "Two");
		while (bubble.getId() != R.id.out) bubble = (View) bubble.getParent();
		assertFalse(bubble.isEnabled());
		network(true);
		connected(host);
		assertEquals(mike.getString("jabberLogin") + ": One", phone.next());
		assertEquals(mike.getString("jabberLogin") + ": Two", phone.next());
		host.settle();
		assertTrue(bubble.isEnabled());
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
