/*
 * Builds a small Swing window where the user picks a hex file and a serial port, then starts the
 * upload. The constructor lays out the panes and fills the port list once from PortCommunicator.
 * actionPerformed serves both buttons: it stores the chosen file's absolute path and later hands
 * it, with the selected port, to a Loader. The upload button's enabled state ties the two steps
 * together.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class MainView extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JPanel mainpane = new JPanel();
	private JPanel buttonpane = new JPanel();
	private JPanel boxpane = new JPanel();
	private JPanel bottompane = new JPanel();

	private JButton openButton = new JButton("Datei laden");

	private JButton uploadButton = new JButton("Aufspielen");

	private JLabel fileLabel = new JLabel("Keine Datei geladen..");

	private JLabel portLabel = new JLabel("Com-Port");

	/**
	 * Filled only once during construction, so ports that appear later are not listed.
	 */
	private JComboBox portBox = new JComboBox();

	final JFileChooser fc = new JFileChooser();

	/**
	 * Stays null until a file is approved, and is kept when a later dialog is cancelled.
	 */
	private String filename;

	public MainView() {
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setTitle("Arduino-Loader");
		this.setMinimumSize(new Dimension(250, 150));
		setComponents();
		this.setLocationRelativeTo(null);
		this.pack();
	}

	private void setComponents() {
		fc.addChoosableFileFilter(new HexFilter());

		// Zero rows means any number of rows in a single column, so the two buttons stack
		// vertically 10 pixels apart.
		final GridLayout gridLayout = new GridLayout(0, 1);
		gridLayout.setVgap(10);

		// One border instance is shared by both panes, which Swing borders allow.
		final Border border = BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED);
		this.bottompane.setBorder(border);
		this.boxpane.setBorder(border);

		this.buttonpane.setLayout(gridLayout);
		this.boxpane.setLayout(new BoxLayout(boxpane, BoxLayout.Y_AXIS));

		this.mainpane.setLayout(new FlowLayout());
		// The content pane stacks the button and port area above the file label.
		this.getContentPane().setLayout(
				new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		this.getContentPane().add(this.mainpane);
		this.getContentPane().add(this.bottompane);

		this.bottompane.add(this.fileLabel);
		this.buttonpane.add(this.openButton);
		this.buttonpane.add(this.uploadButton);

		this.boxpane.add(this.portLabel);
		this.boxpane.add(this.portBox);

		this.mainpane.add(this.buttonpane);
		this.mainpane.add(this.boxpane);

		// Upload stays disabled until a file is approved while a port is listed.
		this.uploadButton.setEnabled(false);

		// load comports

		PortCommunicator communicator = new PortCommunicator();
		// If no port is returned the box stays empty, and upload can never be enabled.
		Iterator<String> ports = communicator.getActivePorts().iterator();

		while (ports.hasNext()) {
			final String port = ports.next();
			this.portBox.addItem(port);
		}

		// Actionlistener
		this.openButton.addActionListener(this);
		this.uploadButton.addActionListener(this);
	}

	/**
	 * Both buttons share this listener, and each branch checks the event source.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Open-Button
		if (event.getSource() == this.openButton) {
			int returnVal = this.fc.showOpenDialog(this);
			// Cancelling or a dialog error leaves the previous file and button state unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Only the file name is shown; the absolute path is kept for uploading.
				this.filename = fc.getSelectedFile().getAbsolutePath();
				this.fileLabel.setText(new StringBuilder(fc.getSelectedFile()
						.getName()).append(" geladen").toString());
				this.uploadButton.setEnabled(this.portBox.getItemCount() > 0);
			}
		}
		if (event.getSource() == this.uploadButton) {
			// The button is enabled only when the box has items, and the first added item is
			// selected by default, so a port is available here.
			Loader loader = new Loader(this.portBox.getSelectedItem()
					.toString(), this.filename);
			try {
				// Runs on the event thread, so the window stays unresponsive until avrdude
				// finishes. A failure to start the process is only printed to the console.
				loader.execute();
			} catch (IOException e) {
				System.out.print(e.toString());
			}
		}
	}
}
