/*
 * Runs Testing's main and testConsultaContato against a local HttpServer that acts as an HTTP
 * proxy, then checks what they sent and what they printed. callThroughProxy starts the server,
 * routes java.net HTTP calls to it through the proxy system properties, swaps System.out for a
 * buffer, invokes the method by reflection, and restores everything in finally. The handler
 * records the request into got and answers with a BuscarApoliceResponse built around the apolices
 * fragment each test passes in. got and the system properties are shared, so two calls running at
 * once would overwrite each other.
 */
package br.com.brirotix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class TestingTest {

	/**
	 * Filled by the server's handler thread with the method and path, SOAPAction, Authorization
	 * and the request body, in that order. It is read only after the invoked method has returned.
	 */
	private final String[] got = new String[4];

	/** main sends BuscarApolice, with Basic authentication, through the proxy and prints the reply as JSON. */
	@Test
	public void mainSendsBuscarApoliceAndPrintsReplyAsJson() throws Exception {
		String printed = callThroughProxy("main", "<ns0:apolices><ns1:Placa>ABC1234</ns1:Placa></ns0:apolices>");

		assertEquals("POST /XISOAPAdapter/MessageServlet", got[0]);
		assertEquals("http://sap.com/xi/WebService/soap1.1", got[1]);
		assertEquals("Basic " + Base64.getEncoder().encodeToString("your_username:your_password".getBytes(StandardCharsets.UTF_8)), got[2]);
		assertTrue(got[3], got[3].contains("<seg:BuscarApolice>") && got[3].contains("<seg:contato>1100000000</seg:contato>"));
		assertEquals("{\"SOAP:Envelope\":{\"SOAP:Body\":{\"ns0:BuscarApoliceResponse\":{\"ns0:apolices\":{\"ns1:Placa\":\"ABC1234\"}}}}}",
				printed.trim());
	}

	/**
	 * testConsultaContato reads a reply whose body arrives after its headers, and a single policy's
	 * vehicles, one or several, without ending in its catch blocks.
	 */
	@Test
	public void consultaContatoReadsLateReplyAndSinglePolicyVehicles() throws Exception {
		String um = "<ns0:apolices><ns1:cpfcnpj>00012345678909</ns1:cpfcnpj>"
				+ "<ns1:veiculos><ns1:Placa>ABC1234</ns1:Placa></ns1:veiculos></ns0:apolices>";
		assertEquals("Tipo = rechamada", callThroughProxy("testConsultaContato", um).trim());
		// Here the same policy has two veiculos elements instead of one, and it must print the
		// same line.
		String dois = "<ns0:apolices><ns1:cpfcnpj>00012345678909</ns1:cpfcnpj>"
				+ "<ns1:veiculos><ns1:Placa>ABC1234</ns1:Placa></ns1:veiculos>"
				+ "<ns1:veiculos><ns1:Placa>DEF5G67</ns1:Placa></ns1:veiculos></ns0:apolices>";
		assertEquals("Tipo = rechamada", callThroughProxy("testConsultaContato", dois).trim());
	}

	/** Runs one of Testing's methods against a proxy that sends the reply's body 300 ms after its headers. */
	private String callThroughProxy(String method, String apolices) throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line carries the full URL, so only its path is compared,
			// whatever host Testing names.
			got[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			got[1] = exchange.getRequestHeaders().getFirst("SOAPAction");
			got[2] = exchange.getRequestHeaders().getFirst("Authorization");
			got[3] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Length 0 makes the reply chunked, and the flush sends the headers at once. The body
			// follows 300 ms later, so the client gets the headers before any of the body.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the body is still written afterwards.
				Thread.currentThread().interrupt();
			}
			body.write(("<SOAP:Envelope><SOAP:Body><ns0:BuscarApoliceResponse>" + apolices
					+ "</ns0:BuscarApoliceResponse></SOAP:Body></SOAP:Envelope>").getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Set before the invoke so the call made inside Testing goes to this server, and cleared
		// in finally so later tests connect directly.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			// Autoflush and UTF-8 make sure everything printed is in the buffer and decodes
			// correctly when it is read below.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// main is public and takes String[], while the other methods are looked up among the
			// declared ones and made accessible, so private ones work too.
			Method call = method.equals("main") ? Testing.class.getMethod(method, String[].class)
					: Testing.class.getDeclaredMethod(method);
			call.setAccessible(true);
			// The null target requires a static method. An exception thrown inside it arrives
			// wrapped in InvocationTargetException and fails the test.
			call.invoke(null, method.equals("main") ? new Object[] { new String[0] } : new Object[0]);
		} finally {
			System.setOut(stdout);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			// Delay 0 stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
		return printed.toString("UTF-8");
	}
}
