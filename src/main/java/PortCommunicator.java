/*
 * Lists the system names jSerialComm reports for the serial ports present at the moment of each
 * call.
 */
import java.util.ArrayList;
import java.util.List;

import com.fazecast.jSerialComm.SerialPort;

public class PortCommunicator {

	/**
	 * The names of the serial ports that are there now, as Loader puts them after "\\.\".
	 */
	public List<String> getActivePorts() {
		List<String> ports = new ArrayList<String>();
		for (SerialPort port : SerialPort.getCommPorts())
			ports.add(port.getSystemPortName());
		return ports;
	}
}
