/*
 * Keeps product details and purchases in two maps keyed by product ID, so adding a second entry
 * with the same ID replaces the first. Lookups return null for unknown IDs, and the list getters
 * return new lists that callers can change without touching the maps.
 */
package jp.evrabex.cardgame.core.adr.billing.rakuten.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedItems{
	
	Map<String, ProductDetail> mProductMap = new HashMap<String, ProductDetail>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	
	/**
	 * 指定したSKUアイテムの情報を保持するオブジェクトを返します。
	 * 
	 * @param SKU SKUの識別名
	 * @return SKUアイテムの情報を保持するオブジェクトを返します。情報がない場合はnullが返ります。
	 */
	public ProductDetail getProductDetails(String SKU){
		return mProductMap.get(SKU);
	}
	
	/**
	 * 指定したSKUアイテムの購入情報を保持するオブジェクトを返します。
	 * 
	 * @param SKU SKUの識別名
	 * @return SKUアイテムの情報を保持するオブジェクトを返します。情報がない場合はnullが返ります。
	 */
	public Purchase getPurchase(String SKU){
		return mPurchaseMap.get(SKU);
	}
	
	public boolean hasPurchase(String SKU){
		return mPurchaseMap.containsKey(SKU);
	}
	public boolean hasDetails(String SKU){
		return mProductMap.containsKey(SKU);
	}
	/**
	 * Removing a SKU that is not stored does nothing.
	 */
	public void erasePurchase(String SKU) {
		if(mPurchaseMap.containsKey(SKU)){
			mPurchaseMap.remove(SKU);
		}
	}
	public List<String> getAllOwnedProductIds() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}
	/**
	 * Item types are compared with equals, so matching is exact and case-sensitive; when nothing
	 * matches the list is empty.
	 */
	public List<String> getAllOwnedProductIds(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()){
			if(p.getItemType().equals(itemType)){
				result.add(p.getProductId());
			}
		}
		return result;
	}
	
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	public void addProductDetails(ProductDetail info) {
		mProductMap.put(info.getProductId(), info);
	}
	public void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getProductId(), p);
	}
}
