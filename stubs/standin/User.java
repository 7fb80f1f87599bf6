package standin;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;

/** A user known to both servers: what the app sees of it, and its Basic password. */
public class User {

    final UserJDto dto;
    String password;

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
