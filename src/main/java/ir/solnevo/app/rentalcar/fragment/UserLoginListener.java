/*
 * Callbacks reporting whether a login attempt failed or succeeded.
 */
package ir.solnevo.app.rentalcar.fragment;

public interface UserLoginListener {

    void onLoginFail();

    void onLoginSuccess();
}
