package jp.evrabex.cardgame.core.adr.billing.rakuten.obj;

/**
 * The rakuten store's billing outcome: the same as the v3 one.
 */
public class BillingResult extends jp.evrabex.cardgame.core.adr.billing.v3.obj.BillingResult {

	public BillingResult(int response, String message) {
		super(response, message);
	}
}
