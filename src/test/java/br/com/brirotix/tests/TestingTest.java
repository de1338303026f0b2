package br.com.brirotix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class TestingTest {

	/** main sends BuscarApolice, with Basic authentication, through the proxy and prints the reply as JSON. */
	@Test
	public void mainSendsBuscarApoliceAndPrintsReplyAsJson() throws Exception {
		String[] got = new String[4];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			got[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			got[1] = exchange.getRequestHeaders().getFirst("SOAPAction");
			got[2] = exchange.getRequestHeaders().getFirst("Authorization");
			got[3] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = ("<SOAP:Envelope><SOAP:Body><ns0:BuscarApoliceResponse><ns0:apolices>"
					+ "<ns1:Placa>ABC1234</ns1:Placa></ns0:apolices></ns0:BuscarApoliceResponse></SOAP:Body></SOAP:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Testing.main(new String[0]);
		} finally {
			System.setOut(stdout);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}

		assertEquals("POST /XISOAPAdapter/MessageServlet", got[0]);
		assertEquals("http://sap.com/xi/WebService/soap1.1", got[1]);
		assertEquals("Basic " + Base64.getEncoder().encodeToString("your_username:your_password".getBytes(StandardCharsets.UTF_8)), got[2]);
		assertTrue(got[3], got[3].contains("<seg:BuscarApolice>") && got[3].contains("<seg:contato>1100000000</seg:contato>"));
		assertEquals("{\"SOAP:Envelope\":{\"SOAP:Body\":{\"ns0:BuscarApoliceResponse\":{\"ns0:apolices\":{\"ns1:Placa\":\"ABC1234\"}}}}}",
				printed.toString("UTF-8").trim());
	}
}
