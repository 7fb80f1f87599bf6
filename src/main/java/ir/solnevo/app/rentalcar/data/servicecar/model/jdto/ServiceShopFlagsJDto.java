/*
 * Status flags of a service shop as read from JSON. Each flag is a boxed Boolean, so an absent
 * property stays null rather than false. Callers must check for null before using a flag as a
 * primitive, because unboxing a null Boolean throws. Unknown properties are ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceShopFlagsJDto implements Serializable {

	private static final long serialVersionUID = 6832363933071213100L;

	/**
	 * No flag constrains another here; for example, blocked and activated can both be true at
	 * once.
	 */
	private Boolean blocked;
	private Boolean activated;
	private Boolean suspend;
	private Boolean blueTag;
	private Boolean ignoreProfile;
	private Boolean demo;
	private Boolean introduceable;

	public Boolean getIntroduceable() {
		return introduceable;
	}

	public void setIntroduceable(Boolean introduceable) {
		this.introduceable = introduceable;
	}

	public Boolean getBlocked() {
		return blocked;
	}

	public void setBlocked(Boolean blocked) {
		this.blocked = blocked;
	}

	public Boolean getActivated() {
		return activated;
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}

	public Boolean getSuspend() {
		return suspend;
	}

	public void setSuspend(Boolean suspend) {
		this.suspend = suspend;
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
}
