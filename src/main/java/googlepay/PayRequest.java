/*
 * Plain mutable holder of a purchase's pay id and account id, both filled by the constructor.
 */
package googlepay;

/**
 * A purchase the game asks for: the configured pay id and the account id to tie the order to (may be null).
 */
public class PayRequest {
    public int payId;
    public String accountId;

    public PayRequest(int payId, String accountId) {
        this.payId = payId;
        this.accountId = accountId;
    }
}
