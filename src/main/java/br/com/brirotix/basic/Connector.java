/*
 * Holds plain, unchecked values for one call. Common.executeWebService reads url, soapAction and
 * request on every call, but reads username and password only when authType is set, joining them
 * as username:password for the Authorization header.
 */
package br.com.brirotix.basic;

/**
 * Settings of one SOAP call, read by Common.executeWebService.
 */
public class Connector {

	/**
	 * Must be a URL that java.net.URL accepts. A null or malformed one makes executeWebService
	 * fail with an I/O error and return an empty string.
	 */
	private String url;
	private String soapAction;
	private String request;
	private String username;
	private String password;
	// Scheme of the Authorization header, such as "Basic"; none is sent when it is not set.
	private String authType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}
}
