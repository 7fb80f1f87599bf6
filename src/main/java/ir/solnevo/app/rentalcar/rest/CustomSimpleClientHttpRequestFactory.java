package ir.solnevo.app.rentalcar.rest;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class CustomSimpleClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

	@Override
	protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
		super.prepareConnection(connection, httpMethod);
		// Marks every connection except GET as able to send a body.
		if (!"GET".equals(httpMethod)) {
			connection.setDoOutput(true);
		}
	}
}
