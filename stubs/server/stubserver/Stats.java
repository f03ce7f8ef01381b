/* Backend replacement: grade, statistics, feedback and share. */
package stubserver;

public class Stats {
    Stats(StubServer s) {
    }
}
