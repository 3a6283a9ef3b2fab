/*
 * Stand-in for Monet+ blueterm's TransactionIn (cz.monetplus.blueterm), for tests and tries here:
 * one request to the card terminal at a Bluetooth address. Amounts are in hellers (hundredths).
 */
package cz.monetplus.blueterm;

public class TransactionIn {

    private final String address;
    private final TransactionCommand command;
    private final PosCallbacks callbacks;
    private long amount;
    private int currency;
    private String invoice;
    private int alternateId;
    private String gastroData;
    private String authCode;

    public TransactionIn(String address, TransactionCommand command, PosCallbacks callbacks) {
        this.address = address;
        this.command = command;
        this.callbacks = callbacks;
    }

    public String getAddress() {
        return address;
    }

    public TransactionCommand getCommand() {
        return command;
    }

    public PosCallbacks getCallbacks() {
        return callbacks;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /** ISO 4217 numeric code, 203 for CZK. */
    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setAlternateId(int alternateId) {
        this.alternateId = alternateId;
    }

    /** Meal voucher split: "rate,amount1,amount2". */
    public void setGastroData(String gastroData) {
        this.gastroData = gastroData;
    }

    public String getAuthCode() {
        return authCode;
    }

    /** The approval code of the transaction a reversal or update refers to. */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public String toString() {
        return "TransactionIn{command=" + command + ", address=" + address + ", amount=" + amount
                + ", currency=" + currency + ", invoice=" + invoice + ", alternateId=" + alternateId
                + ", gastroData=" + gastroData + ", authCode=" + authCode + "}";
    }
}
