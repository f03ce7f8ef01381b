/* Backend replacement: work screen: position and nearby orders, taking orders, work state. */
package stubserver;

public class Work {
    Work(StubServer s) {
    }
}
