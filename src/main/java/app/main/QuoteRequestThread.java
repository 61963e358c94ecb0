package app.main;

import com.flurry.agent.Agent;

import java.io.IOException;
import java.util.Vector;

/**
 * Recupera a cotação para uma lista de tickers.
 */
public final class QuoteRequestThread extends QuoteFetcher {

	// ========================================================================
	// Vetor dos tickers solicitados
	// ========================================================================
	private Vector codes = new Vector();
	
	// ========================================================================
	// Construtor
	// ========================================================================
    public QuoteRequestThread(String[] codes, QuoteListener listener) {
    	// The field list in this query fixes the CSV column order that parseQuotes reads: symbol,
    	// price, percent change, change, volume. Each ticker is appended after "s=".
    	super("http://download.finance.yahoo.com/d/quotes.csv?f=sl1p2c1v&e=.csv&s=", listener);
    	// The tickers are copied into a Vector, so later changes to the caller's array do not
    	// affect this request.
    	for (int i = 0; i < codes.length; i++) this.codes.addElement(codes[i]);
    }
	
	// ========================================================================
	// Recupera e monta um vetor com os momentos de todas as cotações
	// solicitadas inicialmente.
	// ========================================================================
	public final void run() {
		try {
			// The first request waits two seconds. An interrupt only ends the wait early, and the
			// fetch still runs.
			try { Thread.sleep(2000); } catch (InterruptedException e) { }
			try {
				Vector vctQuotes = new Vector();
				// Each ticker gets its own request, and the results are joined in request order.
				for (int r=0; r<this.codes.size(); r++) {
					// Código solicitado
					String code = (String)this.codes.elementAt(r);
					String url = this.url + code;
					Quote[] quotes = fetch(url);
					for (int t=0; t<quotes.length; t++) {
						vctQuotes.addElement(quotes[t]);
					}
				}
				Quote[] quotes = new Quote[vctQuotes.size()];
			    for (int t=0; t<vctQuotes.size(); t++) quotes[t] = (Quote)vctQuotes.elementAt(t);
				// Each path below delivers once: either quotes with a null error, or null quotes
				// with a DownloadException.
				deliver(quotes, null);
			} catch (DownloadException qe) {
			    deliver(null, qe);
			} catch (SecurityException se) { 
				deliver(null, new DownloadException("app.service.quote.exception.security"));
			} catch (IOException ioe) { 
				ioe.printStackTrace();
				deliver(null, new DownloadException("app.service.quote.exception.io"));
			} catch (Exception e) { 
				e.printStackTrace();
				deliver(null, new DownloadException("app.service.quote.exception.unknown"));
			}
		} catch (Throwable e) {
			// This catches anything thrown outside the handlers above, including failures raised
			// by deliver itself.
			Agent.doLogException(e, 3600);
		}
	}	
	
	// ========================================================================
	// Interpreta o conteúdo CSV recebido e retorna as cotações correspondentes
	// ========================================================================
	protected final Quote[] parseQuotes(String content) throws DownloadException {
		checkCode(content); // Verifica o conteudo
		String[] arLines = CommandEntry.split(content, '\n'); // Divide em linhas		
		Vector vector = new Vector(); // Vetor de quotes
		for (int i = 0; i < arLines.length; i++) { // Para cada linha
			String line = arLines[i]; // Ex: "VALE5.SA","45.96","-0.22%","-0.10",
			Quote q = new Quote(); // Instancia a quote
			try {
				// Quotes become spaces, and only price and changes are trimmed, so the symbol
				// keeps that padding.
				line = line.replace('"', ' '); // Substitui as " por brancos
				String[] fields = CommandEntry.split(line, ','); // Divide
				// Parsing stops at the first line with fewer than five fields, such as an empty
				// trailing line, and later lines are ignored.
				if (fields.length >= 5) { // Tem que ter pelo menos 5 campos
					q.symbol = fields[0]; // Symbol é o campo 0
					q.lastPrice = fields[1].trim(); // Price é o campo 1
					q.percentChange = fields[2].trim(); // Variação percentual é o campo 2
					q.change = fields[3].trim(); // Change é o campo 3
					q.volume = fields[4].trim(); // Volume é o campo 4
					vector.addElement(q); // Adiciona ao vetor de quotes
				} else break; // Senão
			} catch (Exception e) { // Deu pau
				e.printStackTrace();
				// Any parse failure drops every quote already parsed from this content.
				throw new DownloadException("app.service.quote.exception.noData"); // Erro de NODATA
			}
		}		
		Quote[] quotes = new Quote[vector.size()]; // Array de quotes com o tamanho do vetor
		vector.copyInto(quotes); // Copia o conteudo do vetor para o array
		return quotes;
	}
}
