/*
 * Checks Common using nothing beyond localhost. One test feeds parseJSONToMap JSON built by
 * org.json's XML converter, and the other points executeWebService at a local HttpServer that
 * refuses every call.
 */
package br.com.brirotix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import br.com.brirotix.basic.Connector;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.XML;
import org.junit.Test;

public class CommonTest {

	@Test
	public void parseJSONToMapFindsLeavesInNestedObjectsAndArrays() {
		// XML.toJSONObject turns the two ns0:apolices elements into a JSONArray, so the leaves can
		// only be reached through array items.
		JSONObject reply = XML.toJSONObject("<SOAP:Envelope><SOAP:Body><ns0:BuscarApoliceResponse>"
				+ "<ns0:apolices><ns1:cpfcnpj>00012345678909</ns1:cpfcnpj><ns1:veiculos><ns1:Placa>ABC1234</ns1:Placa></ns1:veiculos></ns0:apolices>"
				+ "<ns0:apolices><ns1:contato>1100000000</ns1:contato></ns0:apolices>"
				+ "</ns0:BuscarApoliceResponse></SOAP:Body></SOAP:Envelope>");
		Map<String, String> out = new HashMap<String, String>();

		// The map passed in is filled and returned itself, not a copy.
		assertSame(out, Common.parseJSONToMap(reply, out));
		assertEquals("00012345678909", out.get("ns1:cpfcnpj"));
		assertEquals("ABC1234", out.get("ns1:Placa"));
		// XML turns this leaf into a number; it comes back as its text
		assertEquals("1100000000", out.get("ns1:contato"));
		// Exactly three leaves: container keys such as SOAP:Body and ns0:apolices are never
		// stored.
		assertEquals(3, out.size());
	}

	@Test
	public void executeWebServiceGivesEmptyReplyWhenRefused() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The whole POST body is consumed before the status is sent.
			exchange.getRequestBody().readAllBytes();
			// 401 with length -1 sends no body. getInputStream throws for this status, so
			// executeWebService returns what it had read, which is nothing.
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		Connector connector = new Connector();
		connector.setUrl("http://localhost:" + server.getAddress().getPort() + "/service");
		connector.setSoapAction("action");
		connector.setRequest("<request/>");
		try {
			assertEquals("", Common.executeWebService(connector));
		} finally {
			server.stop(0);
		}
	}
}
