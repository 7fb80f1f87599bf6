/*
 * Sends a user's feedback text to the server in a POST and returns an empty VoidJDto; nothing is
 * read from the response and no cache key is given.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class UserFeedbackRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final String feedback;

    public UserFeedbackRequest(String feedback) {
        super(VoidJDto.class);
        this.feedback = feedback;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // POST { StringJDto } @param /api/v1/user/my/feedback
        final String url = Settings.getServerIp() + "/api/v1/user/my/feedback";
        // The text is wrapped in a StringJDto so it goes out as a body object; it is passed on
        // unchecked, so empty or null text is not caught here.
        StringJDto dto = new StringJDto(feedback);
        requestOverNetwork(url, null, HttpMethod.POST, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
