/*
 * Sends a SOAP request over HTTP and flattens JSON into a map from key to text. The two methods
 * share no state and can be called in any order. executeWebService writes the whole request before
 * reading anything, and turns every I/O failure into an empty or partial reply instead of an
 * exception. parseJSONToMap recurses through nested objects and through the object items of
 * arrays, so the map ends up holding only leaves.
 */
package br.com.brirotix.util;

import br.com.brirotix.basic.Connector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class Common {

	/**
	 * POSTs the connector's request to its url and returns the reply. On an I/O error the stack
	 * trace is printed and what was read so far is returned.
	 */
	@SuppressWarnings("deprecation")
	public static String executeWebService(Connector connector) {
		StringBuilder response = new StringBuilder();
		try {
			// openConnection applies the http.proxyHost and http.proxyPort system properties,
			// which TestingTest uses to route the call to a local server.
			URLConnection conn = new URL(connector.getUrl()).openConnection();
			// For an http URL, enabling output turns the request into a POST.
			conn.setDoOutput(true);

			conn.setRequestProperty("SOAPAction", connector.getSoapAction());
			conn.setRequestProperty("Type", "Request-Response");
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			// Without authType no Authorization header is sent, even when username and password
			// are set. For example, user a, password b and authType Basic send "Basic YTpi".
			if (connector.getAuthType() != null) {
				String userpass = connector.getUsername() + ":" + connector.getPassword();
				conn.setRequestProperty("Authorization", connector.getAuthType() + " "
						+ Base64.encodeBase64String(userpass.getBytes(StandardCharsets.UTF_8)));
			}

			// The writer is closed before getInputStream is called, so the request is complete
			// before the reply is read. For an HTTP status of 400 or above, getInputStream throws,
			// which lands in the catch and gives the empty string that CommonTest checks for a
			// 401.
			try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
				wr.write(connector.getRequest());
			}

			// Read to the end of the reply, keeping its line breaks.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				// Each line gets a trailing newline, so a non-empty reply always ends with one
				// even when the body did not.
				while ((line = br.readLine()) != null) {
					response.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response.toString();
	}

	/**
	 * Puts every leaf value of json, as text, into out under its own key (prefix kept), walking
	 * nested objects and the objects inside arrays. A key seen again overwrites the earlier value.
	 */
	public static Map<String, String> parseJSONToMap(JSONObject json, Map<String, String> out) {
		// Keys are stored without their parents' keys. For example, {"a":{"b":1},"c":[{"b":2}]}
		// leaves one entry, b, holding whichever value the walk reaches last.
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				parseJSONToMap((JSONObject) value, out);
			} else if (value instanceof JSONArray) {
				// Arrays of plain values, such as [1,2], and arrays nested directly in arrays add
				// nothing, because only object items are walked.
				for (Object item : (JSONArray) value) {
					if (item instanceof JSONObject) {
						parseJSONToMap((JSONObject) item, out);
					}
				}
			} else {
				// Numbers and booleans become their text, so 1100000000 gives "1100000000", and a
				// JSON null gives "null".
				out.put(key, value.toString());
			}
		}
		return out;
	}
}
