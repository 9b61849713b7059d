/*
 * Gives HTTP tests a running copy of the web application. startServer builds the Jetty server with
 * JSP support before any test of the class and stopServer ends it after; get and post send
 * form-encoded name/value pairs to it. The static cookie field carries the session from one
 * request to the next, so requests in a class share a session until newSession clears it.
 */
package com.selnolia.reference.apps.configurator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the real web application (src/main/webapp with its web.xml) in an embedded Jetty on a free
 * loopback port, once per test class, and sends requests to it within one HTTP session.
 */
public abstract class WebAppTestBase {
	private static Server server;
	private static String base;
	private static String cookie;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back from the connector once the
		// server has started.
		connector.setPort(0);
		server.addConnector(connector);
		// The path is relative, so tests must run with the project root as the working directory.
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// Classes are looked up on the test classpath first, so the web app and the test code use
		// the same loaded classes.
		ctx.setParentLoaderPriority(true);
		// These three steps give JSP support: Jasper's initializer is registered, the
		// InstanceManager it looks up is supplied, and the starter bean runs the initializers when
		// the context starts.
		ctx.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts2-core-[^/]*\\.jar$");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
		cookie = null;
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** Forgets the session, so the next request starts a new one. */
	protected static void newSession() {
		cookie = null;
	}

	/** GET of a path with name/value pairs; returns its status and body. */
	protected static Response get(String path, String... params) throws Exception {
		String query = query(params);
		return send(new URL(base + path + (query.isEmpty() ? "" : "?" + query)), null);
	}

	/** POST of name/value pairs as a form. */
	protected static Response post(String path, String... params) throws Exception {
		return send(new URL(base + path), query(params));
	}

	private static String query(String... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Arguments come in name/value pairs; an odd count makes params[i + 1] run past the array.
		for (int i = 0; i < params.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	private static Response send(URL url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setInstanceFollowRedirects(true);
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = con.getResponseCode();
		String setCookie = con.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Only the name=value part before the first semicolon is kept and sent back as the
			// Cookie header, so attributes such as Path are dropped.
			cookie = setCookie.split(";")[0];
		}
		// A status of 400 or above has its body on the error stream, which may be null and then
		// gives an empty body.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
		}
		return new Response(status, new String(body.toByteArray(), StandardCharsets.UTF_8));
	}

	/** Status and body of an answer. */
	protected static class Response {
		public final int status;
		public final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}

		@Override
		public String toString() {
			return status + "\n" + body;
		}
	}
}
