/*
 * Manual test harness that posts hand-built SOAP envelopes to remote services and prints the
 * replies after converting them from XML to JSON. main runs testExecuteWebService, which hands the
 * whole HTTP exchange to Common.executeWebService through a Connector. The other three methods
 * open a URLConnection themselves, post the envelope, read the reply line by line, convert it with
 * org.json.XML and walk fixed element paths. They then flatten the found object into a string map
 * with Common.parseJSONToMap. The methods share no state; each builds its own envelope,
 * credentials and result locally.
 */
package br.com.brirotix.tests;

import br.com.brirotix.basic.Connector;
import br.com.brirotix.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Testing {

	/**
	 * Entry point; args are ignored.
	 */
	public static void main(String args[]) {
		testExecuteWebService();
	}

	@SuppressWarnings("deprecation")
	private static void testExecuteWebService() {
		String request = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:seg='http://services.insurer.example/domain/v1.0/seguradoMessages' xmlns:seg1='http://services.insurer.example/domain/v1.0/segurado' xmlns:pes='http://services.insurer.example/domain/v1.0/Pesquisa'>" +
				"<soapenv:Header/>" +
				"<soapenv:Body>" +
					"<seg:BuscarApolice>" +
						"<seg:pesquisa>" +
							"<pes:buscaFonetica>true</pes:buscaFonetica>" +
							"<pes:pageIndex>1</pes:pageIndex>" +
							"<pes:registrosPorPagina>10</pes:registrosPorPagina>" +
							"<pes:language>pt_BR</pes:language>" +
						"</seg:pesquisa>" +
						"<seg:flgApolicesAtivas>false</seg:flgApolicesAtivas>" +
						"<seg:contato>1100000000</seg:contato>" +
					"</seg:BuscarApolice>" +
				"</soapenv:Body>" +
			"</soapenv:Envelope>";
		
		Connector connector = new Connector();
		connector.setUsername("your_username");
		connector.setPassword("your_password");
		// Credentials here are given to the Connector as Basic auth rather than being written into
		// the envelope header.
		connector.setAuthType("Basic");
		connector.setUrl("http://soap-gateway.example:50000/XISOAPAdapter/MessageServlet?senderParty=&senderService=BC_Sender&receiverParty=&receiverService=&interface=Segurado_Out_Sync_SI&interfaceNamespace=http://services.insurer.example/v1.0/segurado");
		connector.setSoapAction("http://sap.com/xi/WebService/soap1.1");
		connector.setRequest(request);
		
		String response = Common.executeWebService(connector);
		
		// XML.toJSONObject keeps namespace prefixes in the keys, for example "soapenv:Envelope",
		// which is why the methods below look up prefixed names.
		System.out.println(org.json.XML.toJSONObject(response).toString());
		
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	private static void testAndamento(){
		JSONObject result = new JSONObject();

		String cpfCnpj = "12345678909";
		String response = "";

		String username = "your_username";
		String password = "your_password";
		
		String placa = "8058";
		
		// The literal text "undefined" is treated as no document and sent as an empty
		// EARO_URA_Info element.
		if (cpfCnpj.equals("undefined") || cpfCnpj == null) {
			cpfCnpj = "";
		}
		
		String request = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:urn='urn:EARO:SRM:WS_Request_v1'>"
				+ "<soapenv:Header>"
				+ "<urn:AuthenticationInfo>"
				+ "<urn:userName>"
				+ username
				+ "</urn:userName>"
				+ "<urn:password>"
				+ password
				+ "</urn:password>"
				+ "<urn:authentication>Basic</urn:authentication>"
				+ "<urn:locale>pt_BR</urn:locale>"
				+ "<urn:timeZone></urn:timeZone>"
				+ "</urn:AuthenticationInfo>"
				+ "</soapenv:Header>"
				+ "<soapenv:Body>"
				+ "<urn:Service>"
				+ "<urn:EARO_WS_ID></urn:EARO_WS_ID>"
				+ "<urn:EARO_URA_Cliente>Seguradora Exemplo</urn:EARO_URA_Cliente>"
				+ "<urn:EARO_URA_Segmento>Seguradora Exemplo Auto</urn:EARO_URA_Segmento>"
				+ "<urn:EARO_URA_Tipo>CPF/CNPJ</urn:EARO_URA_Tipo>"
				+ "<urn:EARO_URA_Info>"
				+ cpfCnpj
				+ "</urn:EARO_URA_Info>"
				+ "<urn:EARO_URA_PlacaFinal>"
				+ placa
				+ "</urn:EARO_URA_PlacaFinal>"
				+ "</urn:Service>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		try {
			String targetURL = "http://arweb.example:8080/arsys/services/ARService?server=arapp.example&webService=EARO:SRM:WS_Request_v1";
			String soapAction = "urn:EARO:SRM:WS_Request_v1/Service";
			URL url = new URL(targetURL);

			URLConnection conn = url.openConnection();
			// setDoOutput(true) is required before getOutputStream is called; for an HTTP URL it
			// also makes the exchange a POST.
			conn.setDoOutput(true);

			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Type", "Request-Response");
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.write(request);
			// The body must be written and flushed before getInputStream, which is what sends the
			// request and waits for the reply.
			wr.flush();

			BufferedReader br1 = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line;
			// readLine strips line terminators, so the reply is the lines joined with no
			// separator, which the XML parser tolerates.
			while ((line = br1.readLine()) != null) {
				response += line;
			}

			wr.close();
			br1.close();
			conn.getInputStream().close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		JSONObject retorno = org.json.XML.toJSONObject(response);
		
		
		try {
		// Each getJSONObject throws JSONException when its key is missing or not an object,
		// sending control to the handler below.
		JSONObject info = retorno.getJSONObject("soapenv:Envelope").getJSONObject("soapenv:Body").getJSONObject("ns0:ServiceResponse");
		
		
		Map<String, String> out = new HashMap<String, String>();
		
		System.out.println(info.toString());
		
		out = Common.parseJSONToMap(info, out);
		String emAndamento = out.get("ns0:EARO_WS_Request");
		
		// Maps the reply status: null or "SEM REQUEST" becomes "false", "EM ANDAMENTO" becomes
		// "true", and any other text is kept unchanged.
		if (emAndamento == null || emAndamento.equals("SEM REQUEST")) {
			emAndamento = "false";
		}
		else if (emAndamento.equals("EM ANDAMENTO")) {
			emAndamento = "true";
		}
		
		result.put("emandamento", emAndamento);
		
		System.out.println("Em andamento = " + emAndamento);
		
		} catch (JSONException je) {
			je.printStackTrace();
		}

	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	private static void testConsultaContato() {
		String response = "";
		
		String username = "your_username";
		String password = "your_password";
		
		String userpass = username + ":" + password;
		// Base64 of "user:pass" in the platform charset; for example "a:b" encodes to "YTpi".
		String encoded = new String(Base64.encodeBase64(userpass.getBytes()));

		String contato = "1100000000";
		String cpfCnpj = "";
		
		String request = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:seg='http://services.insurer.example/domain/v1.0/seguradoMessages' xmlns:seg1='http://services.insurer.example/domain/v1.0/segurado' xmlns:pes='http://services.insurer.example/domain/v1.0/Pesquisa'>"
				+ "<soapenv:Header/>" 
				+ "<soapenv:Body>" 
				+ "<seg:BuscarApolice>" 
				+ "<seg:pesquisa>"
				+ "<pes:buscaFonetica>true</pes:buscaFonetica>" 
				+ "<pes:pageIndex>1</pes:pageIndex>" 
				+ "<pes:registrosPorPagina>10</pes:registrosPorPagina>" 
				+ "<pes:language>pt_BR</pes:language>" 
				+ "</seg:pesquisa>"
				+ "<seg:flgApolicesAtivas>false</seg:flgApolicesAtivas>" 
				+ "<seg:contato>"+contato+"</seg:contato>" 
				+ "</seg:BuscarApolice>" 
				+ "</soapenv:Body>" 
				+ "</soapenv:Envelope>";
		
		try {
			String targetURL = "http://soap-gateway.example:50000/XISOAPAdapter/MessageServlet?senderParty=&senderService=BC_Sender&receiverParty=&receiverService=&interface=Segurado_Out_Sync_SI&interfaceNamespace=http://services.insurer.example/v1.0/segurado";
			String soapAction = "http://sap.com/xi/WebService/soap1.1";
			URL url = new URL(targetURL);

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Type", "Request-Response");
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			conn.setRequestProperty("Authorization", "Basic " + encoded);
			
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(request);
			wr.flush();

			BufferedReader br1 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = br1.readLine()) != null) {
				response += line;
			}

			wr.close();
			br1.close();
			conn.getInputStream().close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// This gateway answers with a "SOAP:" envelope prefix, unlike the "soapenv:" prefix read
		// in the other methods.
		JSONObject retorno = org.json.XML.toJSONObject(response);
		String tipo = "chamada";
		
		JSONObject info;
		try {
		
		
		// info holds the single policy object, whose flattened fields supply "ns1:cpfcnpj" below.
		info = retorno.getJSONObject("SOAP:Envelope").getJSONObject("SOAP:Body").getJSONObject("ns0:BuscarApoliceResponse").getJSONObject("ns0:apolices");
		Map<String, String> out = new HashMap<String, String>();
		
		out = Common.parseJSONToMap(info, out);
		cpfCnpj = out.get("ns1:cpfcnpj");
		
		
		if (cpfCnpj != null) {
			
			// keep the last 14 digits; a CPF padded with "000" is cut down to its 11 digits
			if (cpfCnpj.length() > 14) {
				// Example: "0000012345678909" (16 chars) becomes "00012345678909".
				cpfCnpj = cpfCnpj.substring((cpfCnpj.length()-14), cpfCnpj.length());
			}
			// Continuing the example, the 14-char "00012345678909" starts with "000" and becomes
			// the 11-digit "12345678909"; a 14-digit CNPJ without that prefix is left as is.
			if (cpfCnpj.length() == 14 && cpfCnpj.substring(0, 3).equals("000")) {
				cpfCnpj = cpfCnpj.substring(3, 14);
			}
				
		} else {
			// A missing document is normalised to an empty string rather than left null.
			cpfCnpj = "";
		}
		
		// This line runs only if the lookups above did not throw, so "chamada" is left
		// when "ns0:apolices" is not a single object.
		tipo = "rechamada";
		
		
		
		Set<String> placas = new HashSet<String>();
		// optJSONArray returns null instead of throwing when the value is absent or not an array.
		JSONArray veiculos = retorno.getJSONObject("SOAP:Envelope").getJSONObject("SOAP:Body").getJSONObject("ns0:BuscarApoliceResponse").optJSONArray("ns0:apolices");
		
		// a single policy comes as an object rather than an array: its vehicles are scanned when
		// they come as an array, else the policy itself, which holds its one vehicle
		if (veiculos == null) {
			// The two-argument optJSONArray returns the given default when "ns1:veiculos" is
			// absent or not an array; the default is a one-element array wrapping the policy.
			veiculos = info.optJSONArray("ns1:veiculos", new JSONArray().put(info));
		}
		
		// Each array element is a policy or a vehicle; parseJSONToMap finds "ns1:Placa" at either
		// level.
		for (int i = 0; i < veiculos.length(); i++) {
			JSONObject jobj = veiculos.getJSONObject(i);
			// out is reused across iterations and cleared at the end of each, so one element's
			// plate cannot leak into the next.
			out = Common.parseJSONToMap(jobj, out);
			
			String placa = out.get("ns1:Placa");
			// Only plates of exactly 7 characters, such as "ABC1234", are kept; the length check
			// already excludes "", and the set drops duplicates.
			if (placa != null && !placa.equals("") && placa.length() == 7) {
				placas.add(placa);
			}
			out.clear();
		}
	
		
		} catch (JSONException je) {
			
			// Reached when any prefixed lookup fails, including when "ns0:apolices" is an array;
			// tipo then prints as "chamada".
			info = null;
			System.out.println("sem ns0:apolices");
			
		} catch (Exception e) {
			
			// Any other runtime failure lands here, and tipo keeps whatever value it had reached.
			System.out.println("alguma outra cagada");
			
		}
		
		System.out.println("Tipo = " + tipo);

	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	private static void testEnvioDosDados() {
		
		String cpfCnpj   = "98765432100";
		String placa     = "";
		String descricao = "Teste de descricao";
		String telefone  = "1100000000";
		
		String resultado = "falha";
		
		String response = "";
		
		String username = "your_username";
		String password = "your_password";
		
		System.out.println("EnvioDosDados.jsp - CPFCNPJ = " + cpfCnpj);
		System.out.println("EnvioDosDados.jsp - Placa = " + placa);
		System.out.println("EnvioDosDados.jsp - Descricao = " + descricao);
		System.out.println("EnvioDosDados.jsp - telefone = " + telefone);
		
		
		String request = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:urn='urn:EARO:SRM:WS_UraUrlConsulta'>"
				+ "<soapenv:Header>"
				+ "<urn:AuthenticationInfo>"
				+ "<urn:userName>"
				+ username
				+ "</urn:userName>"
				+ "<urn:password>"
				+ password
				+ "</urn:password>"
				+ "</urn:AuthenticationInfo>"
				+ "</soapenv:Header>"
				+ "<soapenv:Body>"
				+ "<urn:Create>"
				+ "<urn:EARO_URA_TelSolicitante>"
				+ telefone
				+ "</urn:EARO_URA_TelSolicitante>"
				+ "<urn:EARO_URA_Descricao>"
				+ descricao
				+ "</urn:EARO_URA_Descricao>"
				+ "<urn:EARO_URA_Cliente>Seguradora Exemplo</urn:EARO_URA_Cliente>"
				+ "<urn:EARO_URA_Segmento>Seguradora Exemplo Auto</urn:EARO_URA_Segmento>"
				+ "<urn:EARO_URA_Tipo>CPF/CNPJ</urn:EARO_URA_Tipo>"
				+ "<urn:EARO_URA_Info>"
				+ cpfCnpj
				+ "</urn:EARO_URA_Info>"
				+ "<urn:EARO_URA_Placa>"
				+ "AAA0000"
				+ "</urn:EARO_URA_Placa>"
				+ "</urn:Create>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		try {
			String targetURL = "http://arweb.example:8080/arsys/services/ARService?server=arapp.example&webService=EARO:SRM:WS_UraUrlConsulta";
			String soapAction = "urn:EARO:SRM:WS_UraUrlConsulta/Create";
			URL url = new URL(targetURL);

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Type", "Request-Response");
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");
			wr.write(request);
			wr.flush();

			BufferedReader br1 = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line;
			while ((line = br1.readLine()) != null) {
				response += line;
			}

			wr.close();
			br1.close();
			conn.getInputStream().close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		JSONObject retorno = org.json.XML.toJSONObject(response);
		String requestID = "Inexistente";
		try {
			// The whole Body is flattened rather than a named response element, so the Request_ID
			// is read from whatever Common.parseJSONToMap puts in the map.
			JSONObject info = retorno.getJSONObject("soapenv:Envelope").getJSONObject("soapenv:Body");
			System.out.println("Info: "+info.toString());
			Map<String, String> out = new HashMap<String, String>();
			out = Common.parseJSONToMap(info, out);
			// get returns null when the key is absent, replacing the "Inexistente" default.
			requestID = out.get("ns0:Request_ID");
			
			// resultado becomes "sucesso" only for a non-null, non-empty id; it stays "falha"
			// otherwise, including after a JSONException.
			if (requestID != null && !requestID.equals("")) {
				resultado = "sucesso";
			}
			System.out.println("EnvioDosDados.jsp - ns0:Request_ID = " + requestID);	
		
		} catch (JSONException je) {
			// Here requestID still holds "Inexistente", since the exception came before it was
			// reassigned.
			System.out.println("EnvioDosDados.jsp - ns0:Request_ID = " + requestID);
			System.out.println("Exception Message: " + je.getMessage());
		}
	}
}
