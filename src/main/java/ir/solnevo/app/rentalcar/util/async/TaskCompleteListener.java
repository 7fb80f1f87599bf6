/*
 * Completion callback; onCancel defaults to doing nothing, so implementers may skip it.
 */
package ir.solnevo.app.rentalcar.util.async;

public interface TaskCompleteListener
{
    public void onComplete();
    default public void onCancel(){};
}
