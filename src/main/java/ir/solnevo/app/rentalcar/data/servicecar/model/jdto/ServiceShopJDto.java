/*
 * Holds one service shop as Jackson maps it to and from JSON, with its address, technicians, shop
 * types, subscription, logo, profile page and technician access info nested as other DTO types.
 * Unknown JSON properties are skipped rather than failing the read. Identity rests only on id:
 * equals and hashCode ignore every other field, so shops in a set or map are told apart by id
 * alone. The class is also Java-serializable, so each nested value it holds must be serializable
 * too for that to succeed.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;

import java.util.Objects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceShopJDto implements Serializable {
    /**
     * Kept fixed so instances serialized earlier still deserialize after compatible changes to the
     * class; changing it makes those older serialized forms unreadable.
     */
    private static final long serialVersionUID = 3634122922515622819L;

    /**
     * Sole input to equals and hashCode, so changing it on an object already held in a hash set or
     * map strands it in the wrong bucket.
     */
    private Long id;

    private String identifierCode;

    private String title;

    private String smallTitle;

    /**
     * Boolean wrapper, like most flags here, so a value absent from the JSON stays null rather
     * than false and callers must handle three states.
     */
    private Boolean blueTag;

    private Boolean ignoreProfile;

    private AddressJDto address;

    private List<TechnicianJDto> technicians;

    private List<ServiceShopTypeJDto> shopTypes;

    /**
     * Its accessors are deprecated, yet the field is still printed by toString; SmsAccountJDto
     * carries a field of the same name.
     */
    private Boolean smsAddCarEnable;


    private SubscribeAccount subscribeAccount;

    /**
     * These four status flags are stored independently; nothing here keeps them consistent with
     * one another, so any combination can arrive from JSON.
     */
    private Boolean blocked;
    private Boolean suspend;
    private Boolean activated;
    private Boolean demo;

    /**
     * Counters are only carried, never computed here, and stay null when the JSON leaves them out.
     */
    private Integer statServiceSubmitWeek;
    private Integer statServiceSubmit;


    private SImageJDto logo;

    private ProfilePageJDto profilePage;

    private Date createdAt;

    /**
     * Primitive, unlike the other flags, so a missing JSON value leaves it false; Jackson reaches
     * it through isIntroduceable under the property name introduceable.
     */
    private boolean introduceable;

    private TechnicianAccessInfoJDto technicianAccessInfo;


    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentifierCode() {
        return identifierCode;
    }

    public void setIdentifierCode(String identifierCode) {
        this.identifierCode = identifierCode;
    }

    public boolean isIntroduceable() {
        return introduceable;
    }

    public void setIntroduceable(boolean introduceable) {
        this.introduceable = introduceable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallTitle() {
        return smallTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }

    public AddressJDto getAddress() {
        return address;
    }

    public void setAddress(AddressJDto address) {
        this.address = address;
    }

    public List<TechnicianJDto> getTechnicians() {
        return technicians;
    }

    public void setTechnicians(List<TechnicianJDto> technicians) {
        this.technicians = technicians;
    }

    public List<ServiceShopTypeJDto> getShopTypes() {
        return shopTypes;
    }

    public void setShopTypes(List<ServiceShopTypeJDto> shopTypes) {
        this.shopTypes = shopTypes;
    }


    @Deprecated
    public Boolean getSmsAddCarEnable() {
        return smsAddCarEnable;
    }

    @Deprecated
    public void setSmsAddCarEnable(Boolean smsAddCarEnable) {
        this.smsAddCarEnable = smsAddCarEnable;
    }

    public SubscribeAccount getSubscribeAccount() {
        return subscribeAccount;
    }

    public void setSubscribeAccount(SubscribeAccount subscribeAccount) {
        this.subscribeAccount = subscribeAccount;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getSuspend() {
        return suspend;
    }

    public void setSuspend(Boolean suspend) {
        this.suspend = suspend;
    }

    public Boolean getActivated() {
        return activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public SImageJDto getLogo() {
        return logo;
    }

    public void setLogo(SImageJDto logo) {
        this.logo = logo;
    }

    public ProfilePageJDto getProfilePage() {
        return profilePage;
    }

    public void setProfilePage(ProfilePageJDto profilePage) {
        this.profilePage = profilePage;
    }

    public Boolean getBlueTag() {
        return blueTag;
    }

    public void setBlueTag(Boolean blueTag) {
        this.blueTag = blueTag;
    }

    public Boolean getIgnoreProfile() {
        return ignoreProfile;
    }

    public void setIgnoreProfile(Boolean ignoreProfile) {
        this.ignoreProfile = ignoreProfile;
    }

    public Boolean getDemo() {
        return demo;
    }

    public void setDemo(Boolean demo) {
        this.demo = demo;
    }

    public Integer getStatServiceSubmit() {
        return statServiceSubmit;
    }

    public void setStatServiceSubmit(Integer statServiceSubmit) {
        this.statServiceSubmit = statServiceSubmit;
    }

    public Integer getStatServiceSubmitWeek() {
        return statServiceSubmitWeek;
    }

    public void setStatServiceSubmitWeek(Integer statServiceSubmitWeek) {
        this.statServiceSubmitWeek = statServiceSubmitWeek;
    }

    public TechnicianAccessInfoJDto getTechnicianAccessInfo() {
        return technicianAccessInfo;
    }

    public void setTechnicianAccessInfo(TechnicianAccessInfoJDto technicianAccessInfo) {
        this.technicianAccessInfo = technicianAccessInfo;
    }

    @Override
    public String toString() {
        // Prints only id, identifierCode, title, smsAddCarEnable, activated, suspend and
        // shopTypes, with ",...}" marking the omitted fields; shopTypes prints through each
        // element's own toString.
        return "ServiceShopJDto{" +
                "id=" + id +
                ", identifierCode='" + identifierCode + '\'' +
                ", title='" + title + '\'' +
                ", smsAddCarEnable=" + smsAddCarEnable +
                ", activated=" + activated +
                ", suspend=" + suspend +
                ", shopTypes=" + shopTypes +
                ",...}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Also covers null, since instanceof is false for it; a subclass instance with the same id
        // can still compare equal.
        if (!(o instanceof ServiceShopJDto)) return false;
        ServiceShopJDto that = (ServiceShopJDto) o;
        // Example: two shops with id 5 but different titles are equal; two shops with null ids are
        // equal too, because Objects.equals treats two nulls as equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 0 for a null id, otherwise Long's hash, so id 5 gives 5 and
        // equal shops always share a hash.
        return id != null ? id.hashCode() : 0;
    }
}
