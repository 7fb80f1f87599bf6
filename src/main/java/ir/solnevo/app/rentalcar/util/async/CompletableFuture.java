package ir.solnevo.app.rentalcar.util.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is done from the start and holds the value given to the constructor. It cannot
 * be cancelled, and get never blocks.
 */
public class CompletableFuture<T> implements Future<T> {

    private final T value;

    public CompletableFuture(T value) {
        this.value = value;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit) {
        return value;
    }
}
