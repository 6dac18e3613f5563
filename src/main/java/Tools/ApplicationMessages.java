package Tools;

import javax.swing.JOptionPane;

/**
 * Shows messages to the user in a dialog.
 */
public class ApplicationMessages {

    /**
     * type is a JOptionPane message type: 0 error, 1 information, 2 warning.
     */
    public void GetMessage(String message, int type, String title) {
        JOptionPane.showMessageDialog(null, message, title, type);
    }
}
