// Stands in for the oscP5 library's OscMessage: the address and the arguments of a received message.
package oscP5;

import com.illposed.osc.OSCMessage;

public class OscMessage {

	private final OSCMessage message;

	public OscMessage(OSCMessage message) {
		this.message = message;
	}

	public String addrPattern() {
		return message.getAddress();
	}

	public Object[] arguments() {
		return message.getArguments().toArray();
	}

	// float and int arguments both answer floatValue()
	public Number get(int index) {
		return (Number) message.getArguments().get(index);
	}
}
