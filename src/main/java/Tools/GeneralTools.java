package Tools;

import java.awt.Image;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Shared helpers: the program's connection and its transactions, dates as text, the server's
 * time, integer checks and window placement.
 */
public class GeneralTools {

    public static Image iconoAcowin = new ImageIcon(GeneralTools.class.getResource("Imagenes/icono.png")).getImage();

    // The program's connection, handed over by the start class; the transactions below run on it.
    private static Connection conn;

    public static void setConnection(Connection con) {
        conn = con;
    }

    public static void START_TRANSACTION() throws SQLException {
        conn.setAutoCommit(false);
    }

    public static void COMMIT() throws SQLException {
        conn.commit();
        conn.setAutoCommit(true);
    }

    /**
     * Called inside catch blocks, so an error here is only printed.
     */
    public static void ROLLBACK() {
        try {
            conn.rollback();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            System.out.println("Error al deshacer la transacción: " + e);
        }
    }

    /**
     * A date as text that MariaDB takes for a DATE, such as "2026-12-17"; "" for null.
     */
    public static String getDateToString(Date fecha) {
        if (fecha == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(fecha);
    }

    /**
     * The server's current time as text, such as "2026-12-17 09:30:00".
     */
    public static String getTimeStamp(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT NOW() as ahora");
        rs.next();
        String ahora = rs.getString("ahora");
        rs.close();
        stmt.close();
        return ahora;
    }

    public boolean isIntegerByJava(String valor) {
        try {
            Integer.parseInt(valor);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void centerFrame(JFrame frame) {
        frame.setLocationRelativeTo(null);
    }
}
