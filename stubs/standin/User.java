package standin;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;

/** A user known to both servers: what the app sees of it, and its Basic password. */
public class User {

    final UserJDto dto;
    String password;
    /** The client of the user's last call: its User-Agent and -ver-code headers (S76). */
    String userAgent;
    Integer versionCode;

    User(UserJDto dto, String password) {
        this.dto = dto;
        this.password = password;
    }

    public UserJDto dto() {
        return dto;
    }

    public boolean hasRole(String role) {
        return dto.getRoles() != null && dto.getRoles().stream().anyMatch(r -> role.equalsIgnoreCase(r.getName()));
    }
}
