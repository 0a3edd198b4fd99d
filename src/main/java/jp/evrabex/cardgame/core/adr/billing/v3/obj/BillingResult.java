package jp.evrabex.cardgame.core.adr.billing.v3.obj;

/**
 * Outcome of a billing step: Google Play's response code (0 = OK, 1 = cancelled by the user, ...)
 * or one of the library's own negative codes, with a message that may be null.
 */
public class BillingResult {

	private final int mResponse;
	private final String mMessage;

	public BillingResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
