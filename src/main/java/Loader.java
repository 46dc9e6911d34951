/*
 * Builds an avrdude command that writes a hex file to flash over a given COM port, then runs it
 * through cmd and echoes the tool's error output to the console.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Loader {
	private String command = "";

	public Loader(String comport, String filename) {
		// The port follows the \\.\ device prefix, and the quotes keep a file path with spaces as
		// one argument.
		command = new StringBuilder(
				"avrdude.exe -F -v -pm328p -cstk500v1 -P\\\\.\\").append(comport)
				.append(" -b115200 -D -Uflash:w:\"").append(filename)
				.append("\":i").toString();

	}

	public void execute() throws IOException {
		Process proc = Runtime.getRuntime().exec(
				new StringBuilder("cmd /c ").append(command).toString());
		InputStream stderr = proc.getErrorStream(); // to output avrdude
		InputStreamReader isr = new InputStreamReader(stderr);
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		// Runs on the caller's thread and blocks until avrdude closes the stream.
		while ((line = br.readLine()) != null)
			System.out.println(line);
		br.close();
	}
}
