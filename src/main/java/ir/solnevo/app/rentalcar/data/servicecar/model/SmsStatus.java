package ir.solnevo.app.rentalcar.data.servicecar.model;

public enum SmsStatus {
	/**
	 * فرستاده نشده است
	 */
	WAIT,
	/**
	 * فرستاده شده است
	 */
	SUCCESS,
	/**
	 * فرستاده نشده است
	 */
	FAIL,
	/**
	 * فرستاده نشده است
	 */
	PENDING,
	/**
	 * فرستاده نشده است
	 */
	RETRY;

	/**
	 * Returns null for an out-of-range ordinal; reordering constants changes the mapping.
	 */
	public static SmsStatus getByOrdinal(int ordinal){
		for (SmsStatus status : values()){
			if(status.ordinal() == ordinal)
				return  status;
		}
		return null;
	}
}
