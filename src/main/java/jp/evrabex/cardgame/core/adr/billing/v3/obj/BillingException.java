/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the
 * (BillingResult, Exception) one, which takes the exception message from the result and keeps the
 * result for getResult.
 */
package jp.evrabex.cardgame.core.adr.billing.v3.obj;

public class BillingException extends Exception {

    private static final long serialVersionUID = -8935042446845189186L;

    BillingResult mResult;

    public BillingException(BillingResult r) {
        this(r, null);
    }

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    /**
     * r must not be null, because its message is read in the super call; cause may be null, as the
     * one-argument form passes.
     */
    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() {
        return mResult;
    }
}
