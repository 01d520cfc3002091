/*
 * Runs a social-network login inside a WebView and turns the server's JSON answer into stored
 * credentials or navigation. create reads the AuthLink from the arguments; viewCreated wires the
 * client and the JavaScript bridge, clears cookies and loads the link. When a page on the auth
 * host finishes, injected script hands the body HTML to the bridge, which parses the JSON, saves
 * app tokens and acts on the action stored in the arguments. Any exception there ends in an error
 * toast and the tabs screen.
 */
package com.renrenix.ui.autorization;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.api.API;
import com.renrenix.classes.AppToken;
import com.renrenix.classes.AuthLink;
import com.renrenix.classes.Sex;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.controllers.job.WallPostJob;
import com.renrenix.exceptions.APIExeption;
import com.renrenix.ext.ui.Bar;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.prefs.StorageMy;
import com.renrenix.service.DataUpdater;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.ui.profile.EditPersonalInfoFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OAuthFragment extends RenrenixFragment implements View.OnTouchListener {
	/** Юзер толко хочет зарегистрироваться */
	public static final String ACTION_REGISTER = "ACTION_REGISTER";
	
	/** Юзер хочет привязать новую соцсеть */
	public static final String ACTION_BIND = "ACTION_BIND";
	
	/** Рибмнд соцсети */
	public static final String ACTION_REBIND = "ACTION_REBIND";
	
	/** Приглашение друзей */
	public static final String ACTION_INVITE = "ACTION_INVITE";
	
	/** Тип соцсети */
	public static final String EXTRA_SN = "EXTRA_SN";
	
	/** [Auth, Bind, Invite] */
	private static final String EXTRA_ACTION = "EXTRA_ACTION";
	
	/** AuthLink */
	private static final String EXTRA_AUTHLINK = "EXTRA_AUTHLINK";
	
	/** id для вью */
	private static final int ID_WEBVIEW = -78783;
	
	/**
	 * Holds the link, success URL and redirect URL for this login, read from the arguments in
	 * create; viewCreated and the page callbacks need it set.
	 */
	private AuthLink authLink;
	
	private WebView webView;
	
	@Override
	public void create(Bundle savedInstanceState) {
		super.create(savedInstanceState);	
		authLink = (AuthLink) getArgs().getSerializable(EXTRA_AUTHLINK);
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getRenrenixActivity());
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return webView;
	}
	
	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		bar.setBarTitle(R.string.auth_01);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		// onTouch checks this id before acting.
		webView.setId(ID_WEBVIEW);
		webView.setOnTouchListener(this);
		// JavaScript must be on for the javascript: URL injected in onPageFinished to call the
		// bridge registered below under the same name.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(oauthClient);
		webView.addJavascriptInterface(bridge, "XXX");
		webView.setWebChromeClient(new WebChromeClient());
		// Removing all cookies before the first load means the provider's page starts without any
		// earlier login session; sync pushes the change to storage.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		cookieSyncManager.sync();
		// Loaded last, after the client and bridge are in place, so the first page's callbacks
		// already reach them.
		webView.loadUrl(authLink.getLink());
	}
	
	@Override
	public void start() {
		GA.trackPage("/OAuth");
	}
	
	/**
	 * True while the page shown comes from the auth host, the only page the bridge takes answers from.
	 */
	private volatile boolean authPage = false;
	
	private WebViewClient oauthClient = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
				
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new navigation clears the flag, so a page from another host never inherits
			// access to the bridge.
			authPage = false;
			L.d(url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			L.d(url);
			
			// When both URLs exist, a finished page under the success URL has its fragment
			// appended to the redirect URL: for S#a=1&b=2 the split gives [S, a=1&b=2] and the
			// view loads redirect + "&a=1&b=2". A URL with no '#' or with two gives a length other
			// than 2 and is skipped.
			if(authLink.hasSuccessUrl() && authLink.hasRedirectUrl()) {
				if(url.startsWith(authLink.getSuccessUrl())) {
					String[] parts = url.split("#");
					if(parts.length == 2) {
						webView.loadUrl(authLink.getRedirectUrl() + "&" + parts[1]);
					}
				}
			}
			
			// Only on the auth host is the flag raised and the body HTML passed to the bridge's
			// processHTML.
			if(url.startsWith(API.HTTP_HOST_AUTH)) {
				authPage = true;
				view.loadUrl("javascript:window.XXX.processHTML(document.body.innerHTML)");
			}
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and up give the WebView focus if it lacks it, so page fields can take key input;
		// returning false leaves the event to the WebView's own handling.
		if(v.getId() == ID_WEBVIEW) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				break;
			}
		}
		return false;
	}
	
	/**
	 * processHTML runs on a WebView thread and reads the volatile authPage written by the client
	 * callbacks.
	 */
	private Object bridge = new Object() {
		public void processHTML(String html) {
			if(!authPage) return;
			try
			{
				Matcher m;
				// The greedy pattern takes everything from the first '{' to the last '}' on one
				// line, since '.' does not cross line breaks; for <pre>{"error":0,...}</pre> it
				// yields the bare object. No match throws into the catch below.
				m = Pattern.compile("\\{.*\\}").matcher(html);
				if(m.find()) {
					JSONObject response = new JSONObject(m.group());
					
					// Обработка ErrorAPI
					int error = response.getInt("error");
					// A non-zero code becomes an APIExeption carrying errorText, handled by the
					// same catch as any other failure.
					if (error != 0)
					{
						throw new APIExeption(error, response.optString("errorText"));
					}
					
					// result
					JSONObject json_result = response.optJSONObject("result");
					
					// appTokens
					HashMap<String, AppToken> appTokens = new HashMap<String, AppToken>();
					// A missing result or appTokens object leaves a null that makes the next call
					// throw, again ending in the catch.
					JSONObject json_appTokens = json_result.optJSONObject("appTokens");
					Iterator<?> keys = json_appTokens.keys();
					while (keys.hasNext())
					{
						// Each key whose value is an object becomes an AppToken from its id and
						// token strings; non-object values are skipped, and a missing id or token
						// throws.
						String key = (String) keys.next();
						JSONObject json_token = json_appTokens.optJSONObject(key);
						if (json_token != null)
						{
							AppToken token = new AppToken(key, json_token.getString("id"), json_token.getString("token"));
							appTokens.put(key, token);
						}
					}
					// Tokens are saved before the action is checked, so every action that gets
					// this far stores them.
					StorageMy.setAppTokens(appTokens);
					
					// ACTION_REGISTER (Реальная авторизация в приложение)
					if (ACTION_REGISTER.equals(getArguments().getString(EXTRA_ACTION))) {
						// optString yields an empty string when action is absent, which fails the
						// auth test below and takes the editor branch; every userData field is
						// read with getString, so any missing one throws first.
						String action = json_result.optString("action");
						JSONObject json_userdata = json_result.getJSONObject("userData");
						String id	 	= json_userdata.getString("id");
						String login 	= json_userdata.getString("login");
						String firstName= json_userdata.getString("firstName");
						String lastName = json_userdata.getString("lastName");
						String sex 		= json_userdata.getString("sex");
						String phone 	= json_userdata.getString("phone");
						String email 	= json_userdata.getString("email");
						String token 	= json_userdata.getString("token");
						String photo 	= json_userdata.getString("photo");
						String date 	= json_userdata.getString("birthDay");
						String jlogin	= json_userdata.getString("jabberLogin");
						String jpass	= json_userdata.getString("jabberPassword");
						
						// auth stores the profile and relaunches the app's launch intent with
						// CLEAR_TOP; Sex.valueOf throws for a value that names no constant.
						if(action.equals("auth")) {
							StorageMy.setToken(token);
							StorageMy.setID(id);
							StorageMy.setLogin(login);
							StorageMy.setFirstName(firstName);
							StorageMy.setLastName(lastName);
							StorageMy.setSex(Sex.valueOf(sex));
							StorageMy.setPhone(phone);
							StorageMy.setPhoto(photo);
							StorageMy.setEmail(email);
							StorageMy.setBirthday(date);
							StorageMy.setJLogin(jlogin);
							StorageMy.setJPass(jpass);
							
							Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							// Any other action value opens the personal-info editor in the
							// authorization activity, prefilled with every field read above.
							Messenger.sendMessage(Messenger.MESSAGE_SHOW_FRAGMENT, EditPersonalInfoFragment.getFragment(action, id, login, firstName, lastName, sex, phone, token, photo, email, date, jlogin, jpass).packToContainer(), RenrenixAutorizationActivity.class);
						}
					}
					
					// ACTION_BIND (Привязка соцсети к аккаунам)
					if (ACTION_BIND.equals(getArguments().getString(EXTRA_ACTION)))
					{
						// The action checks are separate ifs, but one action string matches at
						// most one of them.
						DataUpdater.updateFriends(getRenrenixActivity());
						Messenger.sendMessage(Messenger.MESSAGE_KEY_BACK, RenrenixMainActivity.class);
					}
					
					// ACTION_REBIND (Рибмнд аккаунта)
					if (ACTION_REBIND.equals(getArguments().getString(EXTRA_ACTION)))
					{
						Messenger.sendMessage(Messenger.MESSAGE_KEY_BACK, RenrenixMainActivity.class);
					}
					
					// ACTION_INVITE (Инвайт друзей)
					if (ACTION_INVITE.equals(getArguments().getString(EXTRA_ACTION)))
					{
						DataUpdater.updateFriends(getRenrenixActivity());
						Messenger.sendMessage(Messenger.MESSAGE_KEY_BACK, RenrenixMainActivity.class);
						// Invite also queues a wall post for the AuthLink's own network.
						WallPostJob.invitePost(authLink.getSn());
					}
					
				} else throw new Exception();
			}
			catch (Exception e)
			{
				// Parsing errors, the API error code and missing fields all log, show the auth
				// error toast and open the tabs screen at once.
				L.e(e.toString());
				Messenger.sendMessage(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.app_autherror)));
				Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TABS);
			}
		}
	};
	
	@Override
	public void destroyView() {
		webView.destroy();
	}
	
	/**
	 * The action is read later by processHTML, the AuthLink by create.
	 */
	public static RenrenixFragment getFragment(AuthLink authLink, String action) {
		RenrenixFragment fragment = new OAuthFragment();
		fragment.addArgument(EXTRA_ACTION, action);
		fragment.addArgument(EXTRA_AUTHLINK, authLink);
		return fragment;
	}
	
	/**
	 * Always sets ACTION_INVITE and also stores the network under EXTRA_SN; the invite path posts
	 * to authLink.getSn().
	 */
	public static RenrenixFragment getFragment(AuthLink authLink, SocialNetwork sn) {
		RenrenixFragment fragment = new OAuthFragment();
		fragment.addArgument(EXTRA_ACTION, OAuthFragment.ACTION_INVITE);
		fragment.addArgument(EXTRA_AUTHLINK, authLink);
		fragment.addArgument(EXTRA_SN, sn);
		return fragment;
	}
}
