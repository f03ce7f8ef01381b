/* Backend replacement: profile, head photo, messages and invitation code. */
package stubserver;

public class Profile {
    Profile(StubServer s) {
    }
}
