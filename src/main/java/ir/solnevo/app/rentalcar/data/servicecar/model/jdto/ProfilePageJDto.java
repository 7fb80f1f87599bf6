/*
 * Holds the public profile of a service shop as read from JSON: four texts and an optional owner.
 * Jackson fills it through the no-argument constructor and the setters, ignores unknown properties
 * and nests a UserJDto for the owner. Nothing here checks or normalizes any field.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;

import java.io.Serializable;

/**
 * The public profile page of a service shop. Every field may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfilePageJDto implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes instances serialized before the change
     * fail to read back.
     */
    private static final long serialVersionUID = -3250452029611713677L;

    /**
     * Kept as received; no trimming or length check happens here.
     */
    private String title;
    private String contactNumber;
    /**
     * Stored exactly as the server sends it; nothing here builds a link from it.
     */
    private String instagram;
    private String description;
    /**
     * The shop's owner; filled only when the page is asked for with its user.
     */
    private UserJDto user;

    public ProfilePageJDto() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserJDto getUser() {
        return user;
    }

    /**
     * Stores the given user itself, not a copy, so later changes to that object show through
     * getUser.
     */
    public void setUser(UserJDto user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints the owner through UserJDto's toString, which includes the owner's mobile and
        // email, or null when no owner was loaded.
        return "ProfilePageJDto{" +
                "title='" + title + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", instagram='" + instagram + '\'' +
                ", description='" + description + '\'' +
                ", user=" + user +
                '}';
    }
}
