/* Backend replacement: couriers and stations: friends, parcels handed to stations, customer notices (plain JSON calls). */
package stubserver;

public class Friends {
    Friends(StubServer s) {
    }
}
