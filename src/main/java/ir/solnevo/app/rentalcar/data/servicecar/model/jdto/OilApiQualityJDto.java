/*
 * Describes one oil API quality entry, with flags for the oil uses it applies to, and orders
 * entries so that the most used come first. usageIndex is local state only: it is left out of
 * JSON, starts at 0, is set through a setter that clamps negatives, and compareTo sorts on it
 * before falling back to the api text.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OilApiQualityJDto implements Serializable, Comparable<OilApiQualityJDto> {

	private static final long serialVersionUID = 5708471778937737401L;

	private Long id;

	private String api;

	private boolean gasolene;

	private boolean petrol;

	private boolean gear;

	/**
	 * Because setUsageIndex clamps negatives to 0 and the initializer is 0, this field is always
	 * non-negative.
	 */
	@JsonIgnore
	private int usageIndex = 0;

	public OilApiQualityJDto() {
	}

	/**
	 * Leaves api null, so an entry built this way cannot be compared by api until setApi is
	 * called.
	 */
	public OilApiQualityJDto(Long id) {
		this.id = id;
	}

	//region getters & setters
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public boolean isGasolene() {
		return gasolene;
	}

	public void setGasolene(boolean gasolene) {
		this.gasolene = gasolene;
	}

	public boolean isPetrol() {
		return petrol;
	}

	public void setPetrol(boolean petrol) {
		this.petrol = petrol;
	}

	public boolean isGear() {
		return gear;
	}

	public void setGear(boolean gear) {
		this.gear = gear;
	}

	// Higher usage index first; equal usage falls back to api order
	@Override
	public int compareTo(OilApiQualityJDto o) {
		// Requires api to be non-null on both entries when their counts are equal, since
		// String.compareTo throws on null.
		if (this.usageIndex == o.usageIndex)
			return this.api.compareTo(o.api);
		else {
			// Negating the difference puts larger counts first: 5 against 2 gives -3, so this
			// entry sorts before o. Because both values are at least 0, the subtraction cannot
			// overflow.
			return -1 * (this.usageIndex - o.usageIndex);
		}
	}

	public int getUsageIndex() {
		return usageIndex;
	}

	public void setUsageIndex(int usageIndex) {
		if (usageIndex < 0)
			this.usageIndex = 0;
		else
			this.usageIndex = usageIndex;
	}

	@Override
	public String toString() {
		return "OilApiQualityJDto{" +
						"id=" + id +
						", api='" + api + '\'' +
						", gasolene=" + gasolene +
						", petrol=" + petrol +
						", gear=" + gear +
						'}';
	}
	//endregion
}
