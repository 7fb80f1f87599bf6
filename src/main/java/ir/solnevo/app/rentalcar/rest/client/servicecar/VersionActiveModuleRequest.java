/*
 * Queries version and active module information, always sending androidAppVersionCode 62 and
 * adding the latest flag only when the caller gives one.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class VersionActiveModuleRequest extends AuthSpringAndroidSpiceRequest<VersionActiveModuleJDto> {

		private final String url;

		public VersionActiveModuleRequest(Boolean latest) {
			super(VersionActiveModuleJDto.class);
			addRequestParam("androidAppVersionCode", 62);
			// A null latest omits the parameter entirely rather than sending it as false.
			if (latest != null) {
				addRequestParam("latest", latest);
			}
			url = Settings.getServiceCarServerIp()
					+ "/api/v1/versionActiveModule";
		}

		@Override
		public VersionActiveModuleJDto loadDataFromNetwork() throws Exception {
			return loadDataFromNetwork(url, VersionActiveModuleJDto.class);
		}

		@Override
		public String createCacheKey() {
			// Hashing the parameters with the URL keeps the latest true, false and absent variants
			// under separate keys.
			return generateMD5Hash(url  + "?" + getRequestParams());
		}
	}
