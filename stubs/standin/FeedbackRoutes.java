package standin;

import java.util.ArrayList;

import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;

/** The users' feedback (rental server). */
class FeedbackRoutes {

    static void register(ApiServer api, Store store) {
        api.post("/api/v1/user/my/feedback", call -> {
            String text = call.body(StringJDto.class).getValue();
            if (text == null || text.trim().isEmpty()) {
                throw new HttpError(400);
            }
            store.feedbacks.computeIfAbsent(call.user().dto().getUsername(), u -> new ArrayList<>()).add(text);
            return null;
        });
    }
}
