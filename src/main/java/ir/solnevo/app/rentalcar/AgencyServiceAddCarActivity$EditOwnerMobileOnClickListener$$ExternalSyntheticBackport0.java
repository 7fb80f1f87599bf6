/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package ir.solnevo.app.rentalcar;

public final class AgencyServiceAddCarActivity$EditOwnerMobileOnClickListener$$ExternalSyntheticBackport0 {}
