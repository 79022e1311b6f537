// Stands in for the oscP5 library, which no registry serves: it listens for OSC on a UDP port
// and calls the parent's oscEvent(OscMessage) for each message. JavaOSC does the socket and parsing.
package oscP5;

import com.illposed.osc.messageselector.JavaRegexAddressMessageSelector;
import com.illposed.osc.transport.OSCPortIn;
import java.lang.reflect.Method;

public class OscP5 {

	public OscP5(Object parent, int port) {
		try {
			Method oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
			OSCPortIn portIn = new OSCPortIn(port);
			portIn.getDispatcher().addListener(new JavaRegexAddressMessageSelector(".*"), event -> {
				try {
					oscEvent.invoke(parent, new OscMessage(event.getMessage()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			portIn.startListening();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
