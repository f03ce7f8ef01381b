/* Backend replacement: balance, withdrawal, deposit payment and refund. */
package stubserver;

public class Wallet {
    Wallet(StubServer s) {
    }
}
