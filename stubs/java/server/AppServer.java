/*
 * Stand-in for the app's server (scores.example), which can't be had here: one small server on a
 * loopback port, reached through the JVM's proxy properties so that no URL in the app changes. A
 * proxied request goes on to its HTTP server; a CONNECT opens a tunnel to its HTTPS server, whose
 * key is the JVM's key store (javax.net.ssl.keyStore; the build makes target/appserver.p12).
 * GET serves the files of a folder (the daily feed documents, logos); a feed document that the
 * folder lacks is an empty <football/> day. POST /api/tablo_api.php takes the league settings that
 * JsonRegister sends, keeps them per device and answers with what it kept.
 * Run alone: java server.AppServer FOLDER PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

	private static final String EMPTY_DAY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<football/>\n";

	private final File mFolder;
	private final Map<String, JSONObject> mDevices = new HashMap<String, JSONObject>();
	private HttpServer mServer;
	private HttpsServer mSecureServer;
	private ServerSocket mProxy;

	public AppServer(File folder) {
		mFolder = folder;
	}

	/**
	 * Starts on the loopback port given (0: any free one) and returns the port.
	 */
	public int start(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		mSecureServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		try {
			mSecureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		mSecureServer.createContext("/", this);
		mSecureServer.start();
		mProxy = new ServerSocket(port, 50, loopback);
		Thread proxy = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket client = mProxy.accept();
						try {
							forward(client);
						} catch (IOException e) {
							client.close();
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		proxy.setDaemon(true);
		proxy.start();
		return mProxy.getLocalPort();
	}

	public void stop() {
		try {
			mProxy.close();
		} catch (IOException e) {
			// already closed
		}
		mServer.stop(0);
		mSecureServer.stop(0);
	}

	/**
	 * Reads the request head; CONNECT is answered and tunnelled to the HTTPS server, anything else
	 * goes on to the HTTP server as it came.
	 */
	private void forward(Socket client) throws IOException {
		InputStream input = client.getInputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int last = 0;
		int next;
		while (last != 0x0d0a0d0a && (next = input.read()) >= 0) {
			head.write(next);
			last = (last << 8) | next;
		}
		boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
		HttpServer target = connect ? mSecureServer : mServer;
		Socket server = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort());
		if (connect)
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
		else
			server.getOutputStream().write(head.toByteArray());
		pipe(input, server.getOutputStream(), server);
		pipe(server.getInputStream(), client.getOutputStream(), client);
	}

	/**
	 * Copies until the input ends, then closes the socket written to.
	 */
	private static void pipe(final InputStream from, final OutputStream to, final Socket toSocket) {
		Thread pipe = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				int length;
				try {
					while ((length = from.read(buffer)) > 0) {
						to.write(buffer, 0, length);
						to.flush();
					}
				} catch (IOException e) {
					// the other side closed
				}
				try {
					toSocket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		};
		pipe.setDaemon(true);
		pipe.start();
	}

	/**
	 * What the server keeps for a device: gcm_reg_id, device_id and leagues; null before its first
	 * post.
	 */
	public synchronized JSONObject getDevice(String deviceId) {
		return mDevices.get(deviceId);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/tablo_api.php")) {
				String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
				reply(exchange, 200, updateLeagues(form).toString().getBytes("UTF-8"), "application/json");
				return;
			}
			File file = new File(mFolder, path);
			if (file.isFile()) {
				String type = path.endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/octet-stream";
				reply(exchange, 200, Files.readAllBytes(file.toPath()), type);
			} else if (path.endsWith(".xml")) {
				reply(exchange, 200, EMPTY_DAY.getBytes("UTF-8"), "text/xml; charset=UTF-8");
			} else {
				reply(exchange, 404, new byte[0], "text/plain");
			}
		} catch (JSONException e) {
			reply(exchange, 400, e.getMessage().getBytes("UTF-8"), "text/plain");
		}
	}

	/**
	 * The form's leagues field holds {"gcm_reg_id", "device_id", "leagues": {alias: push}}; the
	 * leagues sent are merged into the ones kept for that device.
	 */
	private synchronized JSONObject updateLeagues(String form) throws IOException, JSONException {
		String data = null;
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals("leagues"))
				data = URLDecoder.decode(pair[1], "UTF-8");
		}
		if (data == null)
			throw new JSONException("no leagues field");
		JSONObject sent = new JSONObject(data);
		String deviceId = sent.getString("device_id");
		JSONObject kept = mDevices.get(deviceId);
		if (kept == null) {
			kept = new JSONObject().put("device_id", deviceId).put("leagues", new JSONObject());
			mDevices.put(deviceId, kept);
		}
		kept.put("gcm_reg_id", sent.getString("gcm_reg_id"));
		JSONObject leagues = sent.getJSONObject("leagues");
		for (java.util.Iterator<String> it = leagues.keys(); it.hasNext(); ) {
			String alias = it.next();
			kept.getJSONObject("leagues").put(alias, leagues.getBoolean(alias));
		}
		return kept;
	}

	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = input.read(buffer)) > 0)
			bytes.write(buffer, 0, length);
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new AppServer(new File(args[0])).start(Integer.parseInt(args[1]));
		System.out.println("App server on 127.0.0.1:" + port + ", serving " + args[0]);
	}
}
