package standin;

import java.util.Map;

import ir.solnevo.app.rentalcar.data.model.jdto.CrashJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.util.GuestHelper;

/** Registration with an SMS code, the user's own info, and error reports (rental server). */
class AccountRoutes {

    static void register(ApiServer api, Store store) {
        api.post("/api/v1/register", call -> {
            String mobile = call.query("mobile");
            if (mobile == null || !mobile.matches("^09\\d{9}$")) {
                throw new HttpError(400);
            }
            String code = store.newCode();
            store.codes.put(mobile, code);
            store.sendSms(mobile, code);
            return null;
        });

        // The code becomes the user's password: the app logs in with it from then on.
        api.post("/api/v1/register/verify", call -> {
            Map<?, ?> body = call.body(Map.class);
            String mobile = String.valueOf(body.get("username"));
            String code = String.valueOf(body.get("code"));
            if (!code.equals(store.codes.get(mobile))) {
                throw new HttpError(403);
            }
            store.codes.remove(mobile);
            User user = store.user(mobile);
            if (user == null) {
                user = store.addUser(mobile, code, null);
            }
            user.password = code;
            return user.dto;
        });

        api.post("/api/v1/register/logout", call -> null);

        api.get("/api/v1/user/info/my", call -> call.user().dto);

        // Only the fields the app sends (not null, not empty) change.
        api.put("/api/v1/user/info/my", call -> {
            if (GuestHelper.getg().equals(call.user().dto.getUsername())) {
                throw new HttpError(403);
            }
            UserJDto changes = call.body(UserJDto.class);
            UserJDto user = call.user().dto;
            if (changes.getFirstName() != null && !changes.getFirstName().isEmpty()) {
                user.setFirstName(changes.getFirstName());
            }
            if (changes.getLastName() != null && !changes.getLastName().isEmpty()) {
                user.setLastName(changes.getLastName());
            }
            if (changes.getEmail() != null && !changes.getEmail().isEmpty()) {
                user.setEmail(changes.getEmail());
            }
            return null;
        });

        api.post("/api/v1/error", call -> {
            store.errorReports.add(call.body(CrashJDto.class));
            return null;
        });
    }
}
