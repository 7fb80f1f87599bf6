/*
 * Reports a car by POSTing a comment, wrapped in a StringJDto, to that car's report path, and
 * returns an empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class ReportVehicleRequest
		extends AuthSpringAndroidSpiceRequest<VoidJDto> {
	
	private final long carId;
	private final String comment;
	
	public ReportVehicleRequest(long carId, String comment) {
		super(VoidJDto.class);
		this.carId = carId;
		this.comment = comment;
	}
	
	@Override
	public VoidJDto loadDataFromNetwork()
			throws Exception {
		// For carId 9 this gives the server address followed by /api/v1/car/9/report.
		String url = String.format(Locale.US, Settings.getServerIp() + "/api/v1/car/%d/report", carId);
		// The comment travels in the body as a StringJDto, not as a URL parameter.
		StringJDto dto = new StringJDto(comment);
		requestOverNetwork(url, null, HttpMethod.POST, dto);
		return new VoidJDto();
	}
	
	@Override
	public String createCacheKey() {
		return null;
	}
}
