/**
 * Entry point that creates the loader window and shows it.
 */
public class M {

	public static void main(String[] args) {
		MainView mainView = new MainView();
		mainView.setVisible(true);
	}

}
