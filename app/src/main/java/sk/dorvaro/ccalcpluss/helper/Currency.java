package sk.dorvaro.ccalcpluss.helper;

/**
 * One parsed rate: rate is the units of the currency per 1 EUR, inverseRate the EUR per unit.
 */
public class Currency {
	public String code;
	public String name;
	public Double rate;
	public Double inverseRate;

	public Currency() {
	}

	public Currency(String code, String name, Double rate, Double inverseRate) {
		this.code = code;
		this.name = name;
		this.rate = rate;
		this.inverseRate = inverseRate;
	}
}
