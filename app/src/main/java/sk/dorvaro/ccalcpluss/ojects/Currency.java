package sk.dorvaro.ccalcpluss.ojects;

import java.math.BigDecimal;

/**
 * Holds one row of the currencies table; only the code is final, and the private setters mean the
 * other fields change only inside this class.
 */
public final class Currency {
	
	/**
	 * Currency code.
	 */
	private final String code;
	
	/**
	 * Name of the currency
	 */
	private String name;
	
	/**
	 * Value of the currency
	 */
	private BigDecimal value;
	
	/**
	 * Inverted value
	 */
	private BigDecimal ivalue;
	
	/**
	 * Boolean for if this is custom or system currency
	 */
	private boolean custom;
	
	/**
	 * Whether the currency is active or not
	 */
	private boolean active;
	
	/**
	 * Modification time
	 */
	private long modified;

	public final String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	public final BigDecimal getValue() {
		return value;
	}

	private void setValue(BigDecimal value) {
		this.value = value;
	}

	/**
	 * The inverted rate, kept alongside value rather than computed on each read.
	 */
	public final BigDecimal getIvalue() {
		return ivalue;
	}

	private void setIvalue(BigDecimal ivalue) {
		this.ivalue = ivalue;
	}

	public final boolean isCustom() {
		return custom;
	}

	private void setCustom(boolean custom) {
		this.custom = custom;
	}

	public final boolean isActive() {
		return active;
	}

	private void setActive(boolean active) {
		this.active = active;
	}

	public final long getModified() {
		return modified;
	}

	private void setModified(long modified) {
		this.modified = modified;
	}

	public final String getCode() {
		return code;
	}

	/**
	 * A code that is not an ISO 4217 currency known to java.util.Currency, e.g. BTC, counts as
	 * crypto.
	 */
	public final boolean getIsCrypto() {
		try {
			java.util.Currency.getInstance(code);
			return false;
		} catch (IllegalArgumentException e) {
			return true;
		}
	}
	
	/**
	 * Stores the arguments as given, with no check that ivalue is the inverse of value or that
	 * code is non-null.
	 */
	public Currency(String code, String name, 
			BigDecimal value, BigDecimal ivalue, 
			boolean custom, boolean active, long modified) {
		this.code = code;
		this.name = name;
		this.value = value;
		this.ivalue = ivalue;
		this.custom = custom;
		this.active = active;
		this.modified = modified;
	}
}
