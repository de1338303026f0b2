// Stand-in for the insurer's SOAP gateway, not the real service: it answers only the
// BuscarApolice operation, from the policies in stubs/apolices.xml.
// Start: java stubs/GatewayStub.java PORT USERNAME PASSWORD
// The program reaches it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
// Run from the checkout's root: policies are read from stubs/apolices.xml at each request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayStub {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String MESSAGES = "http://services.insurer.example/domain/v1.0/seguradoMessages";
	private static final String SEGURADO = "http://services.insurer.example/domain/v1.0/segurado";
	private static final File DATA = new File("stubs/apolices.xml");

	public static void main(String[] args) throws Exception {
		String expected = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/XISOAPAdapter/MessageServlet", exchange -> {
			try {
				if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.sendResponseHeaders(401, -1);
				} else {
					send(exchange, buscarApolice(exchange));
				}
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("GatewayStub listening on localhost:" + args[0]);
	}

	/** The BuscarApoliceResponse with one ns0:apolices for each policy of the contact asked for. */
	private static Document buscarApolice(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		NodeList asked = builder.parse(exchange.getRequestBody()).getElementsByTagNameNS(MESSAGES, "contato");
		String contato = asked.getLength() == 0 ? null : asked.item(0).getTextContent().trim();

		Document reply = builder.newDocument();
		Element envelope = reply.createElementNS(SOAP, "SOAP:Envelope");
		envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ns1", SEGURADO);
		Element response = reply.createElementNS(MESSAGES, "ns0:BuscarApoliceResponse");
		reply.appendChild(envelope).appendChild(reply.createElementNS(SOAP, "SOAP:Body")).appendChild(response);

		NodeList policies = builder.parse(DATA).getElementsByTagName("apolice");
		for (int i = 0; i < policies.getLength(); i++) {
			Element policy = (Element) policies.item(i);
			if (!policy.getAttribute("contato").equals(contato)) {
				continue;
			}
			Element apolices = reply.createElementNS(MESSAGES, "ns0:apolices");
			for (Node child = policy.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					apolices.appendChild(reply.importNode(child, true));
				}
			}
			response.appendChild(apolices);
		}
		return reply;
	}

	private static void send(HttpExchange exchange, Document reply) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(body));
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}
}
