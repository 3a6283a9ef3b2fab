/*
 * Builds a payment row (type "P") of the semicolon-separated export. The fields are set as text,
 * except the exchange rate, which is formatted from a BigDecimal. getSum and toString both join
 * the fields into the same line.
 */
package cz.fenviren.ecoparkingcz.core.Entity.PragueAirport;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Payment {

	/**
	 * Must stay declared before PAY_EXCH_RATE, whose initializer uses it. Field initializers run
	 * in declaration order, so moving this below would leave df null at that point.
	 */
	DecimalFormat df = new DecimalFormat("#.00000");
	private String ROWTYPE = "P";
	private String TRANS_NO = null;
	private String PAY_AMOUNT = null;
	private String PAY_CURRENCY = null;
	/**
	 * Defaults to the rate stored in PrefUtils at construction, written with five decimals: 25.5
	 * becomes "25.50000".
	 */
	private String PAY_EXCH_RATE = df.format(PrefUtils.getOtherCurrencyRate());
	private String PAY_TYPE = null;

	public Payment() {

	}

	public String getROWTYPE() {
		return ROWTYPE;
	}

	public void setROWTYPE(String ROWTYPE) {
		this.ROWTYPE = ROWTYPE;
	}

	public String getTRANS_NO() {
		return TRANS_NO;
	}

	public void setTRANS_NO(String TRANS_NO) {
		this.TRANS_NO = TRANS_NO;
	}

	public String getPAY_AMOUNT() {
		return PAY_AMOUNT;
	}

	public void setPAY_AMOUNT(String PAY_AMOUNT) {
		this.PAY_AMOUNT = PAY_AMOUNT;
	}

	public String getPAY_CURRENCY() {
		return PAY_CURRENCY;
	}

	public void setPAY_CURRENCY(String PAY_CURRENCY) {
		this.PAY_CURRENCY = PAY_CURRENCY;
	}

	public String getPAY_EXCH_RATE() {
		return PAY_EXCH_RATE;
	}

	public void setPAY_EXCH_RATE(BigDecimal pay_exch_rate) {
		this.PAY_EXCH_RATE = df.format(pay_exch_rate);
	}

	public String getPAY_TYPE() {
		return PAY_TYPE;
	}

	public void setPAY_TYPE(String PAY_TYPE) {
		this.PAY_TYPE = PAY_TYPE;
	}

	/**
	 * Leaves one empty column after TRANS_NO and one before PAY_TYPE. Unset fields print as
	 * "null".
	 */
	public String getSum() {
		StringBuilder payment = new StringBuilder();
		payment.append(ROWTYPE).append(";").append(TRANS_NO).append(";").append(";").append(PAY_AMOUNT).append(";").append(PAY_CURRENCY).append(";").append(
				PAY_EXCH_RATE).append(";").append(";").append(PAY_TYPE).append(";");

		return payment.toString();
	}

	public String toString() {
		StringBuilder payment = new StringBuilder();
		payment.append(ROWTYPE).append(";").append(TRANS_NO).append(";").append(";").append(PAY_AMOUNT).append(
				";").append(PAY_CURRENCY).append(";").append(PAY_EXCH_RATE).append(";").append(";").append(
				PAY_TYPE).append(";");

		return payment.toString();
	}

}
