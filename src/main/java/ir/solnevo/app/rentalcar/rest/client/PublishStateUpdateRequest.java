/*
 * Sets the publish state of one car by POSTing a PublishStateJDto to that car's publishState path,
 * and returns an empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.PublishStateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class PublishStateUpdateRequest
		extends AuthSpringAndroidSpiceRequest<VoidJDto> {
	
	
	private final long carId;
	private final PublishStateJDto dto;
	
	public PublishStateUpdateRequest(long carId, PublishStateJDto dto) {
		super(VoidJDto.class);
		this.carId = carId;
		this.dto = dto;
	}
	
	@Override
	public VoidJDto loadDataFromNetwork()
			throws Exception {
		// For carId 15 the URL is the server address followed by /api/v1/car/15/publishState.
		// Locale.US keeps the id in ASCII digits on devices with other default locales.
		requestOverNetwork(String.format(Locale.US,
				Settings.getServerIp() + "/api/v1/car/%d/publishState", carId),
				null, HttpMethod.POST, dto);
		return new VoidJDto();
	}
	
	@Override
	public String createCacheKey() {
		return null;
	}
}
