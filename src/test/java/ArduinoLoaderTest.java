/*
 * Drives MainView through the jobs a user does: opening the window, listing ports, choosing a file
 * and uploading it. Class setup writes a small hex file and starts a stub board that must create
 * /dev/ttyACM9 before any test runs, and teardown stops it. Components are picked by type and
 * position in the container tree, so the tests rely on the order of buttons and labels in the
 * layout.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.*;
import javax.swing.filechooser.FileFilter;

import org.junit.*;

// The jobs as a user meets them; needs a display (xvfb-run), avrdude and stubs/ first on PATH.
public class ArduinoLoaderTest {

	/**
	 * The folder name contains a space, so every choice and upload below works with such a path.
	 */
	private static final File hex = new File("target/ein Ordner/blink.hex");

	private static Process board;

	@BeforeClass
	public static void startBoard() throws Exception {
		hex.getParentFile().mkdirs();
		Files.write(hex.toPath(), (":140000000C0D0E0F101112131415161718191A1B1C1D1E1F3E\n"
				+ ":14001400202122232425262728292A2B2C2D2E2F303132339A\n:00000001FF\n").getBytes());
		board = new ProcessBuilder("stubs/board", "/dev/ttyACM9").inheritIO().start();
		// The stub starts asynchronously, so setup waits until its device node appears.
		while (!new File("/dev/ttyACM9").exists())
			Thread.sleep(50);
	}

	@AfterClass
	public static void stopBoard() {
		board.destroy();
	}

	/**
	 * Collects the matching descendants depth-first in layout order. The tests pick buttons and
	 * labels by their index in this list.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (!(child instanceof JComboBox)) // not its arrow and renderer
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	@Test
	public void startOpensTheWindow() {
		M.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		// The newest frame is taken to be the window just opened.
		MainView view = (MainView) frames[frames.length - 1];
		assertTrue(view.isShowing());
		assertEquals("Arduino-Loader", view.getTitle());
		List<String> texts = new ArrayList<String>();
		for (JComponent part : find(view, JComponent.class))
			if (part instanceof JLabel)
				texts.add(((JLabel) part).getText());
			else if (part instanceof JButton)
				texts.add(((JButton) part).getText() + part.isEnabled());
		assertEquals(Arrays.asList("Datei ladentrue", "Aufspielenfalse", "Com-Port", "Keine Datei geladen.."), texts);
		assertEquals(1, find(view, JComboBox.class).size());
	}

	@Test
	public void portListHoldsTheBoard() {
		ComboBoxModel<?> ports = find(new MainView(), JComboBox.class).get(0).getModel();
		for (int i = 0; !"ttyACM9".equals(ports.getElementAt(i)); i++)
			assertTrue("ttyACM9 not listed", i < ports.getSize());
	}

	@Test
	public void chooseFileShowsItsNameAndEnablesUpload() throws Exception {
		MainView view = new MainView();
		// Index 0 is the chooser's accept-all filter, so the hex filter is expected second.
		FileFilter hexFilter = view.fc.getChoosableFileFilters()[1];
		assertTrue(hexFilter.accept(hex) && hexFilter.accept(hex.getParentFile()));
		assertFalse(hexFilter.accept(new File("pom.xml")));
		JButton upload = find(view, JButton.class).get(1);
		JLabel fileLabel = find(view, JLabel.class).get(1);
		choose(view, null, false);
		assertEquals("Keine Datei geladen..", fileLabel.getText());
		assertFalse(upload.isEnabled());
		choose(view, hex, true);
		assertEquals("blink.hex geladen", fileLabel.getText());
		assertTrue(upload.isEnabled());
		find(view, JComboBox.class).get(0).removeAllItems(); // as when no port was listed
		choose(view, hex, true);
		assertFalse(upload.isEnabled());
	}

	private static void choose(MainView view, File file, boolean approve) throws Exception {
		// The click is queued rather than awaited, so the test thread stays free to answer the
		// chooser once it shows.
		SwingUtilities.invokeLater(find(view, JButton.class).get(0)::doClick);
		while (!view.fc.isShowing())
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {
			view.fc.setSelectedFile(file);
			if (approve)
				view.fc.approveSelection();
			else
				view.fc.cancelSelection();
		});
		while (view.fc.isShowing())
			Thread.sleep(50);
		// An empty task flushes the event queue, so the view has finished reacting to the choice
		// before the assertions run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void uploadWritesAndVerifiesTheFile() throws Exception {
		MainView view = new MainView();
		choose(view, hex, true);
		// The cancelled pick must leave blink.hex as the file to upload.
		choose(view, new File("pom.xml"), false); // a file picked, then cancelled
		find(view, JComboBox.class).get(0).setSelectedItem("ttyACM9");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// Runs the click on the event thread and waits, so all output is captured before
			// System.out is restored.
			SwingUtilities.invokeAndWait(find(view, JButton.class).get(1)::doClick);
		} finally {
			System.setOut(console);
		}
		// The captured output serves as the failure message, so avrdude's report is shown when the
		// check fails.
		assertTrue(out.toString(), out.toString().contains("40 bytes of flash written"));
		assertTrue(out.toString(), out.toString().contains("40 bytes of flash verified"));
	}
}
