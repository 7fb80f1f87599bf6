/*
 * Holds the signed-in user's id, names, contact details and role list as read from JSON, ignoring
 * unknown properties. Jackson fills it through the no-argument constructor and the setters. Each
 * field is a boxed or reference type, so any one missing from the JSON stays null.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user, as the rental server returns it. It is also written to a file with Java
 * serialization, so every field type must stay Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserJDto implements Serializable {

    /**
     * Fixed id for Java serialization; since the user is kept in a file, changing this value makes
     * a file written before the change fail to read back.
     */
    private static final long serialVersionUID = -7922873692060797422L;

    /**
     * Boxed, so a user read without an id keeps null here.
     */
    private Long id;
    private String username;
    private String firstName;
    private String lastName;
    private String mobile;
    private String email;
    /**
     * Null when the server sends no roles; a guest may have none.
     */
    private List<RoleJDto> roles;

    public UserJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored list itself, so changes made through it change this user.
     */
    public List<RoleJDto> getRoles() {
        return roles;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setRoles(List<RoleJDto> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        // Prints every field, including mobile and email, and each role through RoleJDto's
        // toString; roles prints as null when absent.
        return "UserJDto{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", roles=" + roles +
                '}';
    }
}
