/*
 * Builds the header row (type "H") of a semicolon-separated transaction export. Partner, contract
 * and store codes are read from PrefUtils when the object is constructed. The transaction number,
 * date, amount, tax type and flight fields are set afterwards; the date and the amount can be
 * passed as a Date or BigDecimal and are turned into text by formatters. getSum and toString join
 * the fields into the same line.
 */
package cz.fenviren.ecoparkingcz.core.Entity.PragueAirport;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Header implements Serializable {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HHmmss", PrefUtils.getLocale());
	/**
	 * Static, so it is shared by all instances; it supplies the four-digit-year pattern used by
	 * setTRANS_DATE(Date).
	 */
	private static SimpleDateFormat sdff = new SimpleDateFormat("yyyyMMdd HHmmss", PrefUtils.getLocale());
	/**
	 * Always two decimals and no forced leading zero, using the default locale's separator: 1234.5
	 * becomes "1234.50" and 0.5 becomes ".50", or ",50" where the locale uses a comma.
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	private String ROWTYPE = "H";
	private String TRANS_NO = null; // Number
	private String TRANS_DATE = null; // Date
	/**
	 * Read once at construction, so later preference changes don't reach an existing Header.
	 */
	private String PARTNER_CODE = PrefUtils.getPartnerCode();
	private String CONTR_CODE = PrefUtils.getContractCode();
	private String STORE_CODE = PrefUtils.getStoreCode();
	private String SALE_AMT_CZK = "";
	private String TAX_TYPE = null;
	private String FLIGHT_NUM = "";
	private String FLIGHT_DESTIN = "";

	public Header() {
	}

	public String getROWTYPE() {
		return ROWTYPE;
	}

	public String getTRANS_NO() {
		return TRANS_NO;
	}

	public void setTRANS_NO(String TRANS_NO) {
		this.TRANS_NO = TRANS_NO;
	}

	public void setTRANS_DATE(Date date) {
		this.TRANS_DATE = sdff.format(date);
	}

	public void setTRANS_DATE(String TRANS_DATE) {
		this.TRANS_DATE = TRANS_DATE;
	}

	public String getPARTNER_CODE() {
		return PARTNER_CODE;
	}

	public String getCONTR_CODE() {
		return CONTR_CODE;
	}

	public String getSTORE_CODE() {
		return STORE_CODE;
	}

	public String getSALE_AMT_CZK() {
		return SALE_AMT_CZK;
	}

	public void setSALE_AMT_CZK(String SALE_AMT_CZK) {
		this.SALE_AMT_CZK = SALE_AMT_CZK;
	}

	public void setSALE_AMT_CZK(BigDecimal sale_amt_czk) {
		this.SALE_AMT_CZK = df.format(sale_amt_czk);
	}

	public String getTAX_TYPE() {
		return TAX_TYPE;
	}

	public void setTAX_TYPE(String TAX_TYPE) {
		this.TAX_TYPE = TAX_TYPE;
	}

	public String getFLIGHT_NUM() {
		return FLIGHT_NUM;
	}

	public void setFLIGHT_NUM(String FLIGHT_NUM) {
		this.FLIGHT_NUM = FLIGHT_NUM;
	}

	public String getFLIGHT_DESTIN() {
		return FLIGHT_DESTIN;
	}

	public void setFLIGHT_DESTIN(String FLIGHT_DESTIN) {
		this.FLIGHT_DESTIN = FLIGHT_DESTIN;
	}

	/**
	 * After STORE_CODE come two empty columns and after SALE_AMT_CZK one, followed by two trailing
	 * semicolons. An unset TRANS_NO, TRANS_DATE or TAX_TYPE prints as "null". toString builds the
	 * identical string.
	 */
	public String getSum() {
		StringBuilder result = new StringBuilder();
		result.append(ROWTYPE).append(";").append(TRANS_NO).append(";").append(TRANS_DATE).append(";").append(
				PARTNER_CODE).append(";").append(CONTR_CODE).append(";").append(STORE_CODE).append(";;;").append(
				SALE_AMT_CZK).append(";;").append(TAX_TYPE).append(";").append(
				FLIGHT_NUM).append(";").append(FLIGHT_DESTIN).append(";;");

		return result.toString();
	}

	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(ROWTYPE).append(";").append(TRANS_NO).append(";").append(TRANS_DATE).append(";").append(
				PARTNER_CODE).append(";").append(CONTR_CODE).append(";").append(
				STORE_CODE).append(";;;").append(SALE_AMT_CZK).append(";;").append(TAX_TYPE).append(";").append(
				FLIGHT_NUM).append(";").append(FLIGHT_DESTIN).append(";;");

		return result.toString();
	}
}
