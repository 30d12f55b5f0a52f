// Stand-in for the game's server (MyProfile: /phitdroid/fifth/SS) and the adv server (App.updateAdv: /adv),
// state in memory. Run: java stubs/gameserver/GameServer.java PORT
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	static final String[] DIFFS = { "novice", "normal", "expert", "master", "insane", "impossible" };

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** Starts a server with fresh state on 127.0.0.1:port (0 = a free port). */
	@SuppressWarnings("unchecked")
	public static HttpServer start(int port) throws IOException {
		Map<String, Map<String, Object>> users = new HashMap<>();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/phitdroid/fifth/SS", ex -> {
			Map<String, Object> req;
			try {
				req = (Map<String, Object>) new ObjectInputStream(ex.getRequestBody()).readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			Map<String, Object> u = users.computeIfAbsent((String) req.get("uid"), k -> new HashMap<>());
			if (req.get("action").equals("profile")) {
				for (String k : new String[] { "nick", "comment", "website" })
					u.put(k, req.get(k));
				ex.sendResponseHeaders(200, -1);
				ex.close();
				return;
			}
			// synchronizeProgress: keep the highest value of each difficulty, answer in MyProfile's order
			for (String d : DIFFS)
				u.merge(d, req.get(d), (x, y) -> Math.max((Integer) x, (Integer) y));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			for (int i = 0; i < 5; i++)
				out.writeInt((Integer) u.get(DIFFS[i]));
			for (String k : new String[] { "nick", "comment", "website" })
				out.writeUTF((String) u.getOrDefault(k, ""));
			out.writeInt((Integer) u.get("impossible"));
			send(ex, b);
		});
		s.createContext("/adv", ex -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			out.writeUTF("More games");
			out.writeUTF("http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/more");
			out.writeByte(3);
			out.write(new byte[] { 0, 6, 6 });
			out.writeUTF("puzzle games");
			send(ex, b);
		});
		s.start();
		return s;
	}

	static void send(HttpExchange ex, ByteArrayOutputStream b) throws IOException {
		ex.sendResponseHeaders(200, b.size());
		ex.getResponseBody().write(b.toByteArray());
		ex.close();
	}
}
