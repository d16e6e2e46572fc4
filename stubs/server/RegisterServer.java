/*
 * Stand-in for the app's registration server, which can't be had here. It speaks ClientSocket's
 * protocol on 127.0.0.1:1088 and keeps the users in memory: every request and every reply is 128
 * bytes, 32 little-endian ints (word 0 the checksum of words 1-31, not checked here; word 1 the
 * message id, word 2 the length, word 3 the version, word 4 the user id; a reply's word 5 is its
 * return value).
 * Start it by hand with: java stubs/server/RegisterServer.java
 */
package server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterServer implements Runnable {
	public static final int PORT = 1088;
	private static final int MSG_BC = 128;
	private static final int AUTO_REGISTER = 1, RECORD = 2, DELUSER = 3, GETUSERINFO = 4, SETUSERINFO = 5;

	/** A user's profile in the places of a get reply (bytes 24-127), and the recorded total. */
	static class User {
		final byte[] profile = new byte[MSG_BC];
		int total = 0;
	}

	private final ServerSocket serverSocket;
	private final Map<Integer, User> users = new ConcurrentHashMap<Integer, User>();
	/** The line printed for each request, in order. */
	public final List<String> log = new CopyOnWriteArrayList<String>();

	public RegisterServer(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	public static void main(String[] args) throws IOException {
		new RegisterServer(new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())).run();
	}

	/** Listens on 127.0.0.1:1088 in a background thread. */
	public static RegisterServer start() throws IOException {
		RegisterServer server = new RegisterServer(new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress()));
		Thread thread = new Thread(server, "RegisterServer");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public boolean hasUser(int userId) {
		return users.containsKey(userId);
	}

	@Override
	public void run() {
		System.out.println("RegisterServer listening on 127.0.0.1:" + PORT);
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] request = new byte[MSG_BC];
			while (true) {
				in.readFully(request);
				byte[] reply = handle(request);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			System.out.println("RegisterServer: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] handle(byte[] request) {
		ByteBuffer req = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
		int msgId = req.getInt(4), userId = req.getInt(16);
		byte[] reply = new byte[MSG_BC];
		ByteBuffer rep = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
		rep.putInt(4, msgId);
		rep.putInt(8, MSG_BC);
		rep.putInt(12, req.getInt(12));
		rep.putInt(16, userId);
		User user = users.get(userId);
		int ret = 0;
		switch (msgId) {
			case AUTO_REGISTER:
				user = new User();
				// name in words 12-17 and password in words 18-23 go to the get reply's places
				System.arraycopy(request, 48, user.profile, 24, 48);
				users.put(userId, user);
				ret = 1;
				say("register user " + userId);
				break;
			case RECORD:
				if (user != null) {
					user.total += req.getInt(24);
					ret = user.total;
				}
				say("record user " + userId + " count " + req.getInt(24) + " total " + ret);
				break;
			case DELUSER:
				users.remove(userId);
				say("delete user " + userId);
				return null;
			case GETUSERINFO:
				if (user != null) {
					System.arraycopy(user.profile, 24, reply, 24, MSG_BC - 24);
					ret = 1;
				}
				say("get user " + userId + (user != null ? "" : " (unknown)"));
				break;
			case SETUSERINFO:
				if (user == null) {
					user = new User();
					users.put(userId, user);
				}
				// name, password, email, tel and location lie where the get reply carries them
				System.arraycopy(request, 24, user.profile, 24, MSG_BC - 24);
				ret = 1;
				say("set user " + userId);
				break;
			default:
				say("unknown message " + msgId);
				return null;
		}
		rep.putInt(20, ret);
		return reply;
	}

	private void say(String line) {
		log.add(line);
		System.out.println("RegisterServer: " + line);
	}
}
