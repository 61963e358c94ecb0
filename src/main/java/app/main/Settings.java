package app.main;

import javax.microedition.rms.RecordStoreException;

/**
 * Minhas configurações do MyStocks
 */
public final class Settings {
	
	// ======================================================================================================
	// Área de controle do engine
	// ======================================================================================================

	// ========================================================================
	// Object store
	// ========================================================================
	public StoreWrapper store;
	
	// ========================================================================
	// Instancia do singleton
	// ========================================================================
	private static Settings instance;	
	
	// ========================================================================
	// getInstance do singleton
	// ========================================================================
	public static final Settings getInstance() {
	    // The instance is created once and reused, and its creation is not synchronized.
	    if (instance == null) {
			instance = new Settings();	
			try {
				instance.store = StoreWrapper.open("velnotor-db-settings-v10", true);
			} catch (RecordStoreException e) {
				// The settings are kept in memory only; save() then fails.
				instance.store = new StoreWrapper(null);
			}
			// An empty store (or none) means nothing was saved yet, so the defaults are written:
			// market ".SA" and content not loaded.
			if (instance.store.values.size() == 0) {
				instance.setMarket(".SA");
				instance.setContentLoaded(false);
			}
	    };
	    return instance;
	}
	
	// ========================================================================
	// Construtor
	// ========================================================================
	private Settings() {
	}	
	
	// ======================================================================================================
	// Área de controles do MyStocks
	// ======================================================================================================

	public final String getLanguage() { return store.getString("velnotor-settings-language"); }

	public final String getMarket() { return store.getString("velnotor-settings-market"); }
	
	public final void setMarket(String market) { 
		store.putString("velnotor-settings-market", market);
		// Each setter commits right away, so the value is kept without a separate save call.
		save();
	}

	public final void setContentLoaded(boolean loaded) { 
		// The Boolean goes straight into the values table, not through a typed put.
		store.values.put("velnotor-settings-content-loaded", new Boolean(loaded));
		save();
	}

	// ========================================================================
	// Salva as configurações
	// ========================================================================
	public final void save() {
		// A failed commit is ignored, and callers get no sign of it.
		try { store.commit(); } 
		catch (RecordStoreException rse) { }
	}
}
