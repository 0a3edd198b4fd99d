/*
 * Talks to the server in three purchase steps: it gets a developer payload for an inventory key,
 * verifies a purchase by its original JSON and signature, and credits coins for a purchase. Each
 * public method saves its listener, and for the last two its purchase, in fields that the CallAPI
 * callback later reads, then reports a BillingResult that is also stored in the shared result
 * field. Code 0 means success; -1001 marks payload failures and -1003 marks verify and coin
 * failures. Invalid arguments make a method return without calling the listener.
 */
package jp.evrabex.cardgame.core.adr.billing.v3;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperPurchaseAddCoin;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperPurchasePayload;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperPurchaseVerify;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponsePurchaseAddCoin;
import jp.evrabex.cardgame.core.adr.api.responses.ResponsePurchasePayload;
import jp.evrabex.cardgame.core.adr.api.responses.ResponsePurchaseVerify;
import jp.evrabex.cardgame.core.adr.billing.v3.obj.BillingResult;
import jp.evrabex.cardgame.core.adr.billing.v3.obj.Purchase;

class Security{

	/**
	 * Overwritten by every callback of every operation, so it only reflects the most recent
	 * answer.
	 */
	BillingResult result = null;
	private OnGetPayloadFinishedListener getPayloadListener = null;
	private Purchase purchaseToVerify = null;
	private OnVerifyPurchaseFinishedListener verifyPurchaseListener = null;
	private Purchase purchaseToAddCoin = null;
	private OnAddCoinFinishedListener addCoinListener = null;
	
	public interface OnGetPayloadFinishedListener {
		void onGetPayloadFinished(BillingResult result, String payload);
	}
	
	/**
	 * Reports a payload with code 0 only when the server answers successfully with a non-empty
	 * payload; every other outcome, cancel included, gives -1001 and a null payload.
	 */
	public void getDeveloperPayload(OnGetPayloadFinishedListener listener, String inventoryKey) {
		if(listener == null || inventoryKey == null || inventoryKey.length() <= 0){
			return;
		}
		
		// Stored in a field that the callback reads later, so starting another request before this
		// one answers moves both answers to the new listener.
		this.getPayloadListener = listener;
		
		new HelperPurchasePayload().CallAPI(new ResponseListener(){
			@Override
			public void onResponseCanceled(Request request) {
				result = new BillingResult(-1001, null);
				getPayloadListener.onGetPayloadFinished(result, null);
			}
			@Override
			public void onResponseFailed(Request request, String message) {
				result = new BillingResult(-1001, message);
				getPayloadListener.onGetPayloadFinished(result, null);
			}
			@Override
			public void onResponseSuccess(Request request, Response response) {
				if(response != null && response.isSuccess()){
					 //正常に終了
					String payload = ((ResponsePurchasePayload) response).getDeveloperPayload();
					// A null or empty payload falls through to the -1001 report below instead of
					// returning.
					if(payload != null && payload.length() > 0){
						result = new BillingResult(0, null);
						getPayloadListener.onGetPayloadFinished(result, payload);
						return;
					}
				}
				
				//Response異常・ペイロード異常
				result = new BillingResult(-1001, response != null ? response.getErrorMsg() : null);
				getPayloadListener.onGetPayloadFinished(result, null);
			}
		}, inventoryKey);
	}
	
	public interface OnVerifyPurchaseFinishedListener {
		void onVerifyPurchaseFinished(BillingResult result, Purchase purchase);
	}
	
	/**
	 * Returns the same Purchase to the listener in every outcome; the result code alone tells
	 * whether the server accepted it.
	 */
	public void verifyPurchase(OnVerifyPurchaseFinishedListener listener, Purchase purchaseToVerify) {
		if(purchaseToVerify == null || listener==null){
			return;
		}
		
		this.purchaseToVerify = purchaseToVerify;
		this.verifyPurchaseListener = listener;
		
		//サーバと通信を行う
		new HelperPurchaseVerify().CallAPI(new ResponseListener(){
			@Override
			public void onResponseCanceled(Request request) {
				result = new BillingResult(-1003, null);
				verifyPurchaseListener.onVerifyPurchaseFinished(result, Security.this.purchaseToVerify);
			}
			@Override
			public void onResponseFailed(Request request, String message) {
				//エラー時は、異常を報告＆レシート情報を返す
				result = new BillingResult(-1003, message);
				verifyPurchaseListener.onVerifyPurchaseFinished(result, Security.this.purchaseToVerify);
			}
			@Override
			public void onResponseSuccess(Request request, Response response) {
				if(response != null && response.isSuccess()){
					//正常終了時はレシートに対応した情報を返す。payloadが同じか確認する。
					ResponsePurchaseVerify verified = ((ResponsePurchaseVerify) response);
					
					// Success needs both a successful response and a matching payload: stored
					// "abc" with returned "abc" gives 0, while returned "xyz" gives -1003 with a
					// fixed message.
					if(Security.this.purchaseToVerify.getDeveloperPayload().equals(verified.getDeveloperPayload())){
						//リクエスト時のペイロードが変わっていないことを確認
						result = new BillingResult(0, null);
					}else{
						result = new BillingResult(-1003, "Something wrong with response payload");
					}
				}else{
					result = new BillingResult(-1003, response != null ? response.getErrorMsg() : null);
				}
				verifyPurchaseListener.onVerifyPurchaseFinished(result, Security.this.purchaseToVerify);
			}
		},
		purchaseToVerify.getOriginalJson(), purchaseToVerify.getSignature());
	
	}
	
	
	
	
	public interface OnAddCoinFinishedListener {
		void onAddCoinFinished(BillingResult result, Purchase purchase);
	}
	
	/**
	 * Credits coins on the server using the purchase key and actual price, then reports through
	 * the listener with the same Purchase object.
	 */
	public void addCoin(OnAddCoinFinishedListener listener, Purchase purchaseToAddCoin) {
		if(listener == null || purchaseToAddCoin == null){
			return;
		}
		
		this.purchaseToAddCoin = purchaseToAddCoin;
		this.addCoinListener = listener;
		
		//サーバと通信を行う
		new HelperPurchaseAddCoin().CallAPI(new ResponseListener(){
			@Override
			public void onResponseCanceled(Request request) {
				result = new BillingResult(-1003, null);
				addCoinListener.onAddCoinFinished(result, Security.this.purchaseToAddCoin);
			}
			@Override
			public void onResponseFailed(Request request, String message) {
				result = new BillingResult(-1003, message);
				addCoinListener.onAddCoinFinished(result, Security.this.purchaseToAddCoin);
			}
			@Override
			public void onResponseSuccess(Request request, Response response) {
				if(response != null && response.isSuccess()){
					// The server's added coins, total coins and price overwrite the purchase's
					// fields here, so the caller reads the new values from the object it passed
					// in; failures leave them untouched.
					ResponsePurchaseAddCoin add = (ResponsePurchaseAddCoin) response;
					Security.this.purchaseToAddCoin.setAddedCoin(add.getAddedCoin());
					Security.this.purchaseToAddCoin.setTotalCoin(add.getTotalCoin());
					Security.this.purchaseToAddCoin.setPrice(add.getPrice());
					
					result = new BillingResult(0, null);
				}else{
					result = new BillingResult(-1003, response != null ? response.getErrorMsg() : null);
				}
				addCoinListener.onAddCoinFinished(result, Security.this.purchaseToAddCoin);
			}
		},
		purchaseToAddCoin.getKey(), purchaseToAddCoin.getActualPrice());
	
	}
}
