/*
 * Shows and edits an online profile for the uid passed in the intent's data URI, and only does so
 * when that URI's action parameter is "profile". A background task first sends the six local
 * difficulty progress values to the game server and receives the server's progress together with a
 * nickname, comment and website. When that reply arrives, the local progress may be overwritten,
 * the uid is stored in the "phit_droid_profile4" preferences and the three text fields are filled.
 * The submit button saves the fields to the same preferences and posts them to the same endpoint
 * on a separate thread.
 */
package biz.valdelix.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MyProfile extends Activity {
	/**
	 * Assigned only in onPostExecute after a successful fetch; onSubmit reads them, and it can
	 * only be reached through the listener set in that same branch.
	 */
	private EditText nickET, websiteET, commentET;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String action = getIntent().getData().getQueryParameter("action");
		String uid = getIntent().getData().getQueryParameter("uid");
		// When the action is not "profile" or the uid is missing or empty, no layout is set and
		// nothing else happens.
		if ("profile".equals(action) && uid != null && uid.length() > 0) {

			Main.removeLastGame(this);

			setContentView(R.layout.profile4);

			getWindow().getDecorView().setBackgroundColor(0xff666688);

			// Read before any network call, so it reflects the profile linked before this visit;
			// "" means none.
			final String oldUid = getUID(this);

			final ProgressDialog pd = ProgressDialog.show(
					MyProfile.this, "Please wait...", "Loading...");
			pd.setCancelable(false);
			pd.show();

			new AsyncTask<Void, Void, ProfileRetrievedFromServer>() {
				@Override
				protected ProfileRetrievedFromServer doInBackground(
						Void... params) {
					// When no profile was linked or the same one is reopened, the real local
					// progress for indexes 0 to 5 is sent. For a different uid each value is sent
					// as -1, which the +1 offset turns into 0 on the wire.
					return oldUid.equals("") || oldUid.equals(uid) ? synchronizeProgress(
							uid, LevelProvider.getLocked(MyProfile.this, 0),
							LevelProvider.getLocked(MyProfile.this, 1),
							LevelProvider.getLocked(MyProfile.this, 2),
							LevelProvider.getLocked(MyProfile.this, 3),
							LevelProvider.getLocked(MyProfile.this, 4),
							LevelProvider.getLocked(MyProfile.this, 5))
							: synchronizeProgress(uid, -1, -1, -1, -1, -1, -1);
				}

				@Override
				protected void onPostExecute(
						ProfileRetrievedFromServer progress) {
					super.onPostExecute(progress);

					pd.dismiss();

					if (progress != null) {
						// getUID still returns the old value here, because setUID runs below. A
						// device with a linked profile always takes the server's values. A
						// first-time device takes them only if the server is ahead in at least one
						// difficulty; for example, local novice 3 and server novice 5 means
						// replace. All six values are written together, so the other five follow
						// the server too.
						if ((!getUID(MyProfile.this).equals(""))
								|| (LevelProvider.getLocked(MyProfile.this, 0) < progress.novice)
								|| (LevelProvider.getLocked(MyProfile.this, 1) < progress.normal)
								|| (LevelProvider.getLocked(MyProfile.this, 2) < progress.expert)
								|| (LevelProvider.getLocked(MyProfile.this, 3) < progress.master)
								|| (LevelProvider.getLocked(MyProfile.this, 4) < progress.insane)
								|| (LevelProvider.getLocked(MyProfile.this, 5) < progress.impossible))

						{
							LevelProvider.setProgress(MyProfile.this,
									progress.novice, progress.normal,
									progress.expert, progress.master,
									progress.insane, progress.impossible);
							LevelProvider.clear();
						}

						// Stored only after a successful reply, so a network failure keeps the
						// previous uid.
						setUID(MyProfile.this, uid);
						String nick = progress.nickName;
						String comment = progress.comment;
						String website = progress.website;

						final Button submit = (Button) findViewById(R.id.saveAndSubmitButton);

						nickET = (EditText) findViewById(R.id.nick);
						websiteET = (EditText) findViewById(R.id.website);
						commentET = (EditText) findViewById(R.id.comment);

						nickET.setText(nick);
						commentET.setText(comment);
						websiteET.setText(website);

						View.OnClickListener ocl = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v == submit) {
									onSubmit();
								}
							}
						};
						submit.setOnClickListener(ocl);

					} else {
						// A null result means synchronizeProgress caught an IOException; pressing
						// OK closes the activity.
						AlertDialog.Builder b = new AlertDialog.Builder(
								MyProfile.this).setTitle("Network error")
								.setMessage("Please try again...");
						b.setIcon(R.drawable.icon);
						b.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								});

						b.show();
					}
				}
			}.execute();
		}
	}

	private void onSubmit() {
		SharedPreferences.Editor spe = getSharedPreferences(
				"phit_droid_profile4", Context.MODE_PRIVATE).edit();
		spe.putString("nick", nickET.getText().toString());
		spe.putString("comment", commentET.getText().toString());
		spe.putString("website", websiteET.getText().toString());
		// commit writes synchronously, so the local copy is saved before the activity finishes.
		spe.commit();

		// The upload runs off the main thread, and finish() does not wait for it, so its outcome
		// only reaches the log.
		Thread t = new Thread() {
			@Override
			public void run() {
				submitProfile(nickET.getText().toString(), commentET.getText()
						.toString(), websiteET.getText().toString(),
						getUID(MyProfile.this));
			}
		};
		t.start();

		finish();
	}

	/**
	 * The reply must match this read order exactly: five ints, three UTF strings, then the
	 * impossible int last. Returns null on any IOException.
	 */
	public static ProfileRetrievedFromServer synchronizeProgress(String uid,
			int novice, int normal, int expert, int master, int insane,
			int impossible) {

		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		DataInputStream dis = null;
		try {
			URL url = new URL(System.getProperty("blockpuzzle.server", "https://game-server.example") + "/phitdroid/fifth/SS");

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			os = conn.getOutputStream();
			oos = new ObjectOutputStream(os);

			// level values travel offset by one in both directions
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", "synchronizeProgress");
			map.put("uid", uid);
			map.put("novice", novice + 1);
			map.put("normal", normal + 1);
			map.put("expert", expert + 1);
			map.put("master", master + 1);
			map.put("insane", insane + 1);
			map.put("impossible", impossible + 1);

			oos.writeObject(map);
			oos.flush();

			// The status is only logged. For error statuses getInputStream throws, which lands in
			// the catch and yields null.
			int code = conn.getResponseCode();
			Log.d("PROFILE",
					"response code " + code + " " + conn.getResponseMessage());

			is = conn.getInputStream();
			dis = new DataInputStream(is);

			// A wire value of 4 becomes 3 here, undoing the +1 applied when sending.
			int noviceFromServer = dis.readInt() - 1;
			int normalFromServer = dis.readInt() - 1;
			int expertFromServer = dis.readInt() - 1;
			int masterFromServer = dis.readInt() - 1;
			int insaneFromServer = dis.readInt() - 1;
			String nick = dis.readUTF();
			String comment = dis.readUTF();
			String website = dis.readUTF();
			// Read after the three strings, unlike the other five levels.
			int impossibleFromServer = dis.readInt() - 1;

			Log.e("",
					"LOADED " + nick + " " + comment + " " + website + " "
							+ noviceFromServer + " " + normalFromServer);

			ProfileRetrievedFromServer result = new ProfileRetrievedFromServer();
			result.novice = noviceFromServer;
			result.normal = normalFromServer;
			result.expert = expertFromServer;
			result.master = masterFromServer;
			result.insane = insaneFromServer;
			result.impossible = impossibleFromServer;
			result.nickName = nick;
			result.comment = comment;
			result.website = website;
			return result;
		} catch (IOException e) {
			Log.e("LL", "", e);
		} finally {
			// Also runs after the return above, so the connection and streams are released on
			// success too.
			if (conn != null) {
				conn.disconnect();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}

		// Reached only when the catch block ran.
		return null;
	}

	/**
	 * Sends the profile with action "profile". No response body is read, and failures are only
	 * logged.
	 */
	public static void submitProfile(String nick, String comment,
			String website, String uid) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		try {
			URL url = new URL(System.getProperty("blockpuzzle.server", "https://game-server.example") + "/phitdroid/fifth/SS");
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			os = conn.getOutputStream();
			oos = new ObjectOutputStream(os);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", "profile");
			map.put("nick", nick);
			map.put("comment", comment);
			map.put("website", website);
			map.put("uid", uid);

			oos.writeObject(map);
			oos.flush();

			// Reading the status waits for the server's reply before the finally block
			// disconnects.
			int code = conn.getResponseCode();
			Log.d("PROFILE", "response code " + code + " "
					+ conn.getResponseMessage());

		} catch (IOException e) {
			Log.e("LL", "", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The "" default means no profile has been linked yet; the checks in onCreate rely on it.
	 */
	public static String getUID(Context c) {
		SharedPreferences spe = c.getSharedPreferences("phit_droid_profile4",
				Context.MODE_PRIVATE);
		return spe.getString("uid", "");
	}

	public static void setUID(Context c, String uid) {
		SharedPreferences spe = c.getSharedPreferences("phit_droid_profile4",
				Context.MODE_PRIVATE);
		// commit blocks until the uid is written, before the profile fields are filled in.
		spe.edit().putString("uid", uid).commit();
	}

	/**
	 * Holds one server reply, with level values already shifted back by one.
	 */
	public static class ProfileRetrievedFromServer {
		public int novice, normal, expert, master, insane, impossible;
		public String nickName, comment, website;
	};

}
