package app.main;

import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

/**
 * Maneja tudo relacionado com a cotação de momentos.
 */
public class QuoteService {

	/**
	 * A single code uses YahooQuoteFetcher. Validation runs before any fetch starts, so a blank
	 * code throws to the caller synchronously.
	 */
	public synchronized void fetchQuote(String code, QuoteListener listener) throws DownloadException { 
		String[] codes = new String[1];
		codes[0] = code;
		validateCodes(codes);
		YahooQuoteFetcher f = new YahooQuoteFetcher(code, listener);
		f.startAsync();
	}	
	
	/**
	 * Every code is validated before one thread starts for the whole list.
	 */
	public synchronized void fetchQuotes(String[] codes, QuoteListener listener) throws DownloadException { 
		validateCodes(codes);
		QuoteRequestThread f = new QuoteRequestThread(codes, listener);
		f.startAsync();
	}
	
	public Hashtable getMarkets() throws DownloadException {
		Hashtable result = new Hashtable();		
		String[] arNames = CommandEntry.split(Resources.getAppString("app.service.quote.marketList"), ';');
		String[] keys = CommandEntry.split(Resources.getAppString("app.service.quote.marketKeyList"), ';');
		// Names and keys are paired by index, so the name list needs at least as many entries as
		// the key list. With a duplicate name, the lowest index wins because the loop runs
		// backwards.
		for (int i= keys.length - 1; i >= 0  ;i--) {
			result.put(arNames[i], keys[i]);
		}
		return result;
	}	
	
	public WorldIndex[] getWorldIndexes() {
		String[] arNames = CommandEntry.split(Resources.getAppString("app.service.quote.worldIndexesList"), ';');
		String[] arKeys = CommandEntry.split(Resources.getAppString("app.service.quote.worldIndexesKeyList"), ';');
		// The array is sized by the keys, and the names are matched by the same index.
		WorldIndex[] result = new WorldIndex[arKeys.length];
		for (int i=0;i<arKeys.length;i++) 
			result[i] = new WorldIndex(arKeys[i], arNames[i]);
		return result;
	}
	
	public String[] getCodes(String market) throws DownloadException {
		StoreWrapper store = null;
		try{ //Tenta ler o conjunto de symbols armazenado
			// The store is closed in finally on every path, including the early return.
			store = StoreWrapper.open("velnotor-db-codes-v10", true);
			String[] result = store.readArray("velnotor-service-codes-list:" + market);
			// A market with no saved list yields an empty array, never null.
			if (result == null) result = new String[0];
			return result;
		} catch (RecordStoreException rse) {
			throw new DownloadException(rse.getMessage());				
		} finally {
			if (store != null) store.close();			
		}
	}
	
	/**
	 * The comparison ignores case. An existing code returns without writing. A new code is
	 * appended at the end.
	 */
	public void addCode(String market, String newCode) throws DownloadException {
		StoreWrapper store = null;
		try{ //Tenta ler a lista de codigos
			store = StoreWrapper.open("velnotor-db-codes-v10", true);
			String[] arCodes = store.readArray("velnotor-service-codes-list:" + market);
			// Se o array não existe instancia o mesmo
			if (arCodes == null) arCodes = new String[0];
			// Verifica se o código já existe e se existe apenas retorna
			for (int i=0; i < arCodes.length; i++)
				if (CommandEntry.equalsIgnoreCase(arCodes[i], newCode))
					return;
			// Instancia um array com um elemento a mais
			String[] result = new String[arCodes.length + 1];
			// Copia o conteudo para o array
			for (int i=0; i < arCodes.length; i++) result[i] = arCodes[i];
			// Coloca o novo código no array
			result[result.length - 1] = newCode;
			// Salva o array
			store.writeArray("velnotor-service-codes-list:" + market, result);
			store.commit();
		} catch (RecordStoreException rse) {
			throw new DownloadException(rse.getMessage());				
		} finally {
			if (store != null) store.close();			
		}
	}
	
	public void saveCodes(String market, String[] arCodes) throws DownloadException {
		StoreWrapper store = null;
		try{ //Tenta gravar a lista de codigos
			store = StoreWrapper.open("velnotor-db-codes-v10", true);
			// This replaces the market's whole list with the given array.
			store.writeArray("velnotor-service-codes-list:" + market, arCodes);
			store.commit();
		} catch (RecordStoreException rse) {
			throw new DownloadException(rse.getMessage());								
		} finally {
			if (store != null) store.close(); 			
		}
	}
	
	/**
	 * Null entries are skipped. A code is rejected only when its text before the dot is blank, for
	 * example "VALE5.SA" passes.
	 */
	static void validateCodes(String[] codes) throws DownloadException {
		// Varre os codigos
		for (int i = 0; i < codes.length; i++) {
			// Conteudo não nulo
			if (codes[i] == null) continue;
			// Separa a informacao antes do ponto
			String[] arData = CommandEntry.split(codes[i], '.');
			// Se o tamanho do conteudo antes do ponto for zero erro de required
			if (arData != null && arData[0].trim().length() == 0) throw new DownloadException("app.service.quote.code.required");
		}
	}
}
