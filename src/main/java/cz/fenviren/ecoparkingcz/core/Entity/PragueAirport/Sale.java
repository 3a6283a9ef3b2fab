/*
 * Builds a line-item row (type "L") of the semicolon-separated export. The price setter derives a
 * net amount from a gross amount and a VAT rate through VAT.calculateVat, while quantity and
 * discount are formatted from BigDecimals. getSum reads tax and discount through getters that
 * adjust the text, but toString writes the raw fields, so the two lines can differ.
 */
package cz.fenviren.ecoparkingcz.core.Entity.PragueAirport;

import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Sale {

	/**
	 * Two decimals without a forced leading zero, so zero formats as ".00", or ",00" where the
	 * default locale uses a comma.
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	DecimalFormat dfq = new DecimalFormat("#.00");
	private String ROWTYPE = "L";
	private String TRANS_NO = null;
	private String PROD_CODE = null;
	private String PROD_DESC = "";
	private String PROD_CATEG = null;
	private String PROD_PRICE = null;
	private String PROD_TAX = null;
	private String PROD_QTY = null;
	private String PROD_DISCOUNT = "0,00";


	public Sale() {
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

	public String getPROD_CODE() {
		return PROD_CODE;
	}

	public void setPROD_CODE(String PROD_CODE) {
		this.PROD_CODE = PROD_CODE;
	}

	public String getPROD_CATEG() {
		return PROD_CATEG;
	}

	public void setPROD_CATEG(String PROD_CATEG) {
		this.PROD_CATEG = PROD_CATEG;
	}

	public String getPROD_PRICE() {
		return PROD_PRICE;
	}

	public void setPROD_PRICE(String PROD_PRICE) {
		this.PROD_PRICE = PROD_PRICE;
	}


	/**
	 * The net price is the gross amount minus the VAT part computed by VAT.calculateVat. If
	 * anything throws, such as with a null vat, the net stays zero and is written as a zero price.
	 */
	public void setPROD_PRICE(BigDecimal sale_amt_czk, VAT vat) {
		BigDecimal vat_amount = BigDecimal.ZERO;
		BigDecimal vat_wo_amount = BigDecimal.ZERO;
		try {
			vat_amount = VAT.calculateVat(vat.getVat(), sale_amt_czk);
			vat_wo_amount = sale_amt_czk.subtract(vat_amount);
		} catch (Exception e) {
		}
		this.PROD_PRICE = df.format(vat_wo_amount);
	}

	public String getPROD_TAX() {
		// Turns every dot into a comma, so "21.0" becomes "21,0". PROD_TAX must be set before this
		// is called.
		return PROD_TAX.replace(".", ",");
	}

	public void setPROD_TAX(String PROD_TAX) {
		this.PROD_TAX = PROD_TAX;
	}

	public String getPROD_QTY() {
		return PROD_QTY;
	}

	public void setPROD_QTY(BigDecimal PROD_QTY) {
		this.PROD_QTY = dfq.format(PROD_QTY);
	}

	public String getPROD_DISCOUNT() {
		// A zero discount formatted in a comma locale becomes ",00" and is returned as empty. The
		// initial "0,00" does not start with a comma, so it is returned unchanged.
		return PROD_DISCOUNT.startsWith(",") ? "" : PROD_DISCOUNT;
	}

	public void setPROD_DISCOUNT(BigDecimal PROD_DISCOUNT) {
		this.PROD_DISCOUNT = df.format(PROD_DISCOUNT);
	}

	public String getPROD_DESC() {
		return PROD_DESC.startsWith(",") ? "" : PROD_DESC;
	}

	public void setPROD_DESC(String PROD_DESC) {
		this.PROD_DESC = PROD_DESC;
	}

	/**
	 * Unlike toString, this uses the adjusted tax and discount, but PROD_DESC is appended raw
	 * rather than through getPROD_DESC.
	 */
	public String getSum() {
		StringBuilder result = new StringBuilder();
		result.append(ROWTYPE).append(";").append(TRANS_NO).append(";").append(";").append(PROD_CODE).append(
				";").append(PROD_DESC).append(";").append(PROD_CATEG).append(";").append(PROD_PRICE).append(
				";").append(getPROD_TAX()).append(";").append(PROD_QTY).append(";").append(
				";").append(getPROD_DISCOUNT()).append(";");

		return result.toString();
	}

	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(ROWTYPE).append(";").append(TRANS_NO).append(";").append(";").append(PROD_CODE).append(
				";").append(PROD_DESC).append(";").append(PROD_CATEG).append(";").append(PROD_PRICE).append(
				";").append(PROD_TAX).append(";").append(PROD_QTY).append(";").append(";").append(
				PROD_DISCOUNT).append(";");

		return result.toString();
	}

}
