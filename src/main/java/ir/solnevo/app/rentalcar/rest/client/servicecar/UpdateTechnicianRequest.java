/*
 * Sends an edited technician record with an authenticated PUT to a path keyed by the technician id
 * alone, with no shop or car parameter, and returns the server's TechnicianJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateTechnicianRequest extends AuthSpringAndroidSpiceRequest<TechnicianJDto> {

	private final long technicianId;
	private final TechnicianJDto dto;

	public UpdateTechnicianRequest(long technicianId, TechnicianJDto dto) {
		super(TechnicianJDto.class);
		this.technicianId = technicianId;
		this.dto = dto;
	}

	@Override
	public TechnicianJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp() + "/api/v1/technician/%d";
		// Technician 21 gives ".../api/v1/technician/21"; the URL is rebuilt on every call from
		// the current Settings address.
		String url = String.format(Locale.US, uri, technicianId);
		return requestOverNetwork(url, TechnicianJDto.class,
				HttpMethod.PUT, this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
