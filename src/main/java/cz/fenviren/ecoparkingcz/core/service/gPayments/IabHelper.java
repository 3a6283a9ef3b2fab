package cz.fenviren.ecoparkingcz.core.service.gPayments;

/**
 * Stand-in for the Google Play in-app billing helper. It is a billing stand-in: it connects to no
 * billing service and holds no purchase, so every answer it could give is "not purchased". The
 * app keeps one per main screen and only disposes it when the screen is destroyed.
 */
public class IabHelper {

    /**
     * Set while an asynchronous billing operation runs; the stand-in starts none.
     */
    private boolean mAsyncInProgress = false;

    private boolean mDisposed = false;

    /**
     * Releases the helper. Like the billing helper it stands in for, it refuses while an
     * asynchronous operation is still running.
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation is in progress.");
            }
            mDisposed = true;
        }
    }

    /**
     * Thrown when an operation cannot run because an asynchronous billing operation is in
     * progress.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
