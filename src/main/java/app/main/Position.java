package app.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A position of the portfolio: an amount of one stock bought at a purchase price. The code
 * carries the market suffix, e.g. "VALE5.SA".
 */
public final class Position implements RecordBean {

	public String code;
	public String amount;
	public String purchasePrice;
	public int recordId = -1;

	public Position() {
	}

	public Position(final Position position) {
		this(position.code, position.amount, position.purchasePrice);
		this.recordId = position.recordId;
	}

	public Position(final String code, final String amount, final String purchasePrice) {
		this.code = code;
		this.amount = amount;
		this.purchasePrice = purchasePrice;
	}

	public final String getCode() {
		return code;
	}

	/**
	 * @return the code without its market suffix, e.g. "VALE5" for "VALE5.SA"
	 */
	public final String getStockCode() {
		final int dot = code.lastIndexOf('.');
		return dot > 0 ? code.substring(0, dot) : code;
	}

	/**
	 * @return the market suffix from the last dot on, e.g. ".SA" for "VALE5.SA", or "" without one
	 */
	public final String getMarketCode() {
		final int dot = code.lastIndexOf('.');
		return dot > 0 ? code.substring(dot) : "";
	}

	/**
	 * @return amount times purchase price
	 */
	public final Money getCost() {
		return new Money(purchasePrice.trim()).multiply(new Money(amount.trim()));
	}

	/**
	 * @return amount times the quote's price
	 */
	public final Money getValue(final Quote quote) {
		return new Money(quote.lastPrice.trim()).multiply(new Money(amount.trim()));
	}

	public final String toString() {
		return code;
	}

	public final int getRecordId() {
		return recordId;
	}

	public final void setRecordId(final int recordId) {
		this.recordId = recordId;
	}

	public final Object deserialize(final byte[] data) {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// the code comes first: PositionFilter reads it
			this.code = in.readUTF();
			this.amount = in.readUTF();
			this.purchasePrice = in.readUTF();
			return this;
		} catch (final IOException e) {
			throw new IllegalStateException("Invalid bean values: " + getClass().getName());
		}
	}

	public final byte[] serialize() {
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bout);
		try {
			out.writeUTF(code);
			out.writeUTF(amount);
			out.writeUTF(purchasePrice);
			return bout.toByteArray();
		} catch (final IOException e) {
			throw new IllegalStateException("Invalid bean values: " + getClass().getName());
		}
	}

}
