/*
 * Carries a BillingResult as an exception. Every constructor ends in the (BillingResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
package jp.evrabex.cardgame.core.adr.billing.rakuten.obj;

public class BillingException extends Exception{

	private static final long serialVersionUID = -8935042446845189186L;
	
	//コンストラクタ、Result経由で値が収得可能
	BillingResult mResult;

	public BillingException(int responseCode, String message) {
        this(new BillingResult(responseCode, message));
    }
	public BillingException(BillingResult r) {
        this(r, null);
    }
	public BillingException(int responseCode, String message, Exception cause) {
        this(new BillingResult(responseCode, message), cause);
    }
	public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
	
	public BillingResult getResult(){
		return mResult;
	}
}
