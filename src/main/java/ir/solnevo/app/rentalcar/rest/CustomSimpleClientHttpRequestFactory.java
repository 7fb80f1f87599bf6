package ir.solnevo.app.rentalcar.rest;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class CustomSimpleClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

	@Override
	protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
		super.prepareConnection(connection, httpMethod);
		// Marks every connection as able to send a body, whatever the HTTP method.
		connection.setDoOutput(true);
	}
}
