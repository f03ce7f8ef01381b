/* Backend replacement: verification: regions and role applications. */
package stubserver;

public class Verify {
    Verify(StubServer s) {
    }
}
