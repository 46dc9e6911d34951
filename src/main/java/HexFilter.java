/*
 * Lets a Swing file chooser show only folders and files whose names end in .hex, in any letter
 * case.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class HexFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".hex");
	}

	@Override
	public String getDescription() {
		return "Intel-Hex-Dateien (*.hex)";
	}
}
