/* Backend replacement: order lists, processing and details. */
package stubserver;

public class Orders {
    Orders(StubServer s) {
    }
}
