/*
 * Opens a named private SharedPreferences file once in the constructor and passes it, its editor
 * and the context to subclasses through protected getters.
 */
package jp.evrabex.ayakashi;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesService {
	private SharedPreferences settings = null;
	private Context context = null;

	/**
	 * コンストラクター
	 */
	public SharedPreferencesService(Context context, String prefsName) {
		this.context = context;
		this.settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * リソースを返す
	 */
	protected SharedPreferences.Editor getEditor() {
		// Each call returns a new editor, and its changes take effect only after commit or apply.
		return settings.edit();
	}
	
	protected SharedPreferences getSettings() {
		return settings;
	}
	
	protected Context getContext() {
		return context;
	}
}
