/*
 * Tests HttpReq end to end against an embedded HTTP server on localhost. Each test starts a fresh
 * server and redirects System.out into a buffer, then restores both afterwards. The server's
 * handler stores the method, Content-Type and body of the last request in fields, and the tests
 * assert on those fields and on the captured console output.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.servlet.jsp.JspWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpReqTest {
	private HttpServer server;
	private String base;
	/**
	 * These fields are written by the server handler and read by a test only after HttpReq has
	 * returned.
	 */
	private String method, contentType, received;
	/**
	 * Holds everything printed during a test; console keeps the original stream so stop can put it
	 * back.
	 */
	private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
	private final PrintStream console = System.out;

	@Before
	public void start() throws Exception {
		/* Answers 404 on /missing, else 200 with a reply that needs escaping in HTML */
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			received = read(exchange.getRequestBody());
			byte[] reply = "ok\n<a href=\"x\">&'\n".getBytes(StandardCharsets.UTF_8);
			// The length sent is the UTF-8 byte count of the reply, which matches what is written
			// next.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// Autoflush is on so printed output reaches the buffer without an explicit flush.
		System.setOut(new PrintStream(stdout, true, "UTF-8"));
	}

	@After
	public void stop() {
		System.setOut(console);
		server.stop(0);
	}

	private static String read(InputStream in) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream;
		// an empty stream gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private String printed() throws Exception {
		return stdout.toString("UTF-8");
	}

	@Test
	public void getPrintsRequestLineAndReply() throws Exception {
		HttpReq.main(new String[] { "-mode", "GET", "-url", base + "/a" });
		assertEquals("GET", method);
		String out = printed();
		assertTrue(out, out.startsWith("Get Request Information .... \nGET " + base + "/a HTTP/1.1\n"));
		assertTrue(out, out.contains("Output from Server .... \n"));
		assertTrue(out, out.contains("HTTP/1.1 200 OK"));
		assertTrue(out, out.endsWith("Content: ok\nContent: <a href=\"x\">&'\n"));
	}

	@Test
	public void putSendsJsonBody() throws Exception {
		// The mode is given in lower or mixed case while the server sees "PUT", so the mode is
		// matched case-insensitively.
		HttpReq.main(new String[] { "-mode", "put", "-url", base, "-body", "{\"a\":1}" });
		assertEquals("PUT", method);
		assertEquals("application/json", contentType);
		assertEquals("{\"a\":1}", received);
		assertTrue(printed(), printed().contains("Content: ok\n"));
	}

	@Test
	public void postSendsJsonBody() throws Exception {
		HttpReq.main(new String[] { "-mode", "Post", "-url", base, "-body", "{\"c\":3}" });
		assertEquals("POST", method);
		assertEquals("application/json", contentType);
		assertEquals("{\"c\":3}", received);
		assertTrue(printed(), printed().startsWith("Post Request Information .... \nPOST " + base + " HTTP/1.1\n"));
	}

	@Test
	public void replyOtherThan200Fails() {
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> HttpReq.main(new String[] { "-mode", "get", "-url", base + "/missing" }));
		assertEquals("Failed : HTTP error code : 404", e.getMessage());
	}

	@Test
	public void missingUrlExitsAfterHelpAndUnknownOption() throws Exception {
		// Runs HttpReq in a child JVM on the same class path, so its exit status 255 can be
		// checked without ending the test runner.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "example.HttpReq",
				"-help", "-x", "-mode", "get").start();
		String out = read(p.getInputStream());
		assertEquals(255, p.waitFor());
		assertTrue(out, out.startsWith("Options:\n"));
		assertTrue(out, out.endsWith("define -url option.\n  -url  : request url\n"));
		// Only the unknown option -x is reported on stderr; help and the missing-URL hint go to
		// stdout.
		assertEquals("unrecognized option.\n", read(p.getErrorStream()));
	}

	@Test
	public void jspPageGetsEscapedReply() throws Exception {
		// The Mockito mock records println calls so verify can check each line.
		JspWriter out = mock(JspWriter.class);
		HttpReq.doReq(out, "put", base, "{\"b\":2}");
		assertEquals("{\"b\":2}", received);
		verify(out).println("PUT " + base + " HTTP/1.1<br>");
		verify(out).println("Content: ok<br>");
		// The reply is HTML-escaped: <, >, ", & and ' become entities, and each line ends with
		// <br>.
		verify(out).println("Content: &lt;a href=&quot;x&quot;&gt;&amp;&#39;<br>");
	}
}
