package ir.solnevo.app.rentalcar.data.servicecar.model;

/**
 * The constant names are the keys themselves, so renaming one changes its key.
 */
public enum SmsTypeKey {
    /**
     * agahi sokhan ta taviz rooghan
     */
    SEOR,
    /**
     * tabrik be manshe mashin baraye mashin haye ziade tarikh
     */
    NYER
}
