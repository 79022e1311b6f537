// Stands in for the netP5 library's NetAddress: it only holds a host and a port.
package netP5;

public class NetAddress {

	public final String host;
	public final int port;

	public NetAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
