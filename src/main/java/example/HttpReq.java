/*
 * Sends one HTTP GET, PUT or POST to a URL and prints the request line and the response body line
 * by line. It prints either to standard output, driven by command-line options, or as HTML-escaped
 * text to a JSP writer. main parses -mode, -url and -body into the static fields, which the
 * no-argument doReq then reads; the JSP overload takes the same three values as parameters and
 * touches none of those fields. Each request builds its own client and shuts its connection
 * manager down in a finally block.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.jsp.JspWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpReq {
	/**
	 * Holds the mode lower-cased by main, so "-mode PUT" is stored as "put" and matches the
	 * comparisons in doReq.
	 */
	private static String mode;
	private static String url;
	private static String body;

	public static void main(String[] args) {
		boolean modeSet = false;
		boolean urlSet = false;
		boolean bodySet = false;

		// Each value-taking option consumes the following argument through ++i. An option given
		// last with no value falls through to the unrecognized branch. -help prints usage but does
		// not stop parsing.
		for (int i = 0; i < args.length; i++) {
			if ("-help".equals(args[i])) {
				System.out.println("Options:");
				System.out.println("  -mode : GET/PUT/POST.");
				System.out.println("  -url  : request url");
				System.out.println("  -body : request body");
			} else if ("-mode".equals(args[i]) && i + 1 < args.length) {
				modeSet = true;

				mode = args[++i].toLowerCase();
			} else if ("-url".equals(args[i]) && i + 1 < args.length) {
				urlSet = true;

				url = args[++i];
			} else if ("-body".equals(args[i]) && i + 1 < args.length) {
				bodySet = true;

				body = args[++i];
			} else {
				System.err.println("unrecognized option.");
			}
		}

		// Only mode and url are required; body may stay null, and doReq handles that per method.
		if (!modeSet) {
			System.out.println("define -mode option.");
			System.out.println("  -mode : GET/PUT/POST.");
			System.exit(-1);
		}

		if (!urlSet) {
			System.out.println("define -url option.");
			System.out.println("  -url  : request url");
			System.exit(-1);
		}

		// A mode other than get, put or post, after lower-casing, exits with status -1 before any
		// request is made.
		if ("get".equals(mode) || "put".equals(mode) || "post".equals(mode)) {
			doReq();
		} else {
			System.out.println("define -mode option.");
			System.out.println("  -mode : GET/PUT/POST.");
			System.exit(-1);
		}
	}

	private static void doReq() {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {

			HttpResponse response = null;

			/* Start Request */
			if ("get".equals(mode)) {
				HttpGet getRequest = new HttpGet(url);

				System.out.println("Get Request Information .... ");
				System.out.println(getRequest.getRequestLine().toString());

				response = httpClient.execute(getRequest);
			} else if ("put".equals(mode)) {
				HttpPut putRequest = new HttpPut(url);

				// PUT always carries an entity, an empty one when no body was given, whereas POST
				// below attaches one only when a body exists.
				StringEntity input = new StringEntity(body != null ? body : "");
				input.setContentType("application/json");
				putRequest.setEntity(input);

				System.out.println("Put Request Information .... ");
				System.out.println(putRequest.getRequestLine().toString());

				response = httpClient.execute(putRequest);
			} else if ("post".equals(mode)) {
				HttpPost postRequest = new HttpPost(url);

				if (body != null) {
					StringEntity input = new StringEntity(body);
					input.setContentType("application/json");
					postRequest.setEntity(input);
				}

				System.out.println("Post Request Information .... ");
				System.out.println(postRequest.getRequestLine().toString());

				response = httpClient.execute(postRequest);
			}

			/* Get HTTP Response */
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException("Failed : HTTP error code : " + response.getStatusLine().getStatusCode());
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String output;
			System.out.println("\nOutput from Server .... ");
			System.out.println(response.toString());

			while ((output = br.readLine()) != null) {
				System.out.println("Content: " + output);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The shutdown runs on success, on the caught exceptions and on the thrown
			// RuntimeException alike.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike main, this overload does not lower-case _mode, so it must already be exactly "get",
	 * "put" or "post". It has no status check: the body is written whatever code the server
	 * returns. The request line, the response and every body line pass through escapeHtml before
	 * reaching the page.
	 */
	public static void doReq(JspWriter out, String _mode, String _url, String _body) {

		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {

			HttpResponse response = null;

			/* Start Request */
			if ("get".equals(_mode)) {
				HttpGet getRequest = new HttpGet(_url);

				out.println("<b>Detail of request:</b><br>");
				out.println(escapeHtml(getRequest.getRequestLine().toString()) + "<br>");

				response = httpClient.execute(getRequest);
			} else if ("put".equals(_mode)) {
				HttpPut putRequest = new HttpPut(_url);

				StringEntity input = new StringEntity(_body != null ? _body : "");
				input.setContentType("application/json");
				putRequest.setEntity(input);

				out.println("<b>Detail of request:</b><br>");
				out.println(escapeHtml(putRequest.getRequestLine().toString()) + "<br>");

				response = httpClient.execute(putRequest);
			} else if ("post".equals(_mode)) {
				HttpPost postRequest = new HttpPost(_url);

				if (_body != null) {
					StringEntity input = new StringEntity(_body);
					input.setContentType("application/json");
					postRequest.setEntity(input);
				}

				out.println("<b>Detail of request:</b><br>");
				out.println(escapeHtml(postRequest.getRequestLine().toString()) + "<br>");

				response = httpClient.execute(postRequest);
			}

			/* Get HTTP Response */
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String output;
			out.println("<br>");
			out.println("<b>Output from Server</b><br>");
			out.println(escapeHtml(response.toString()) + "<br>");

			while ((output = br.readLine()) != null) {
				out.println("Content: " + escapeHtml(output) + "<br>");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns "" for null and replaces each of the five HTML-special characters with its entity,
	 * one character at a time. For example, a<"b> becomes a&lt;&quot;b&gt;, and an existing &amp;
	 * in the input becomes &amp;amp;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
