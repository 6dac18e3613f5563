package PelriRel;

import Tools.GeneralTools;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Starts the program: reads pelrirel.properties from the working directory, opens the
 * connection, hands it to GeneralTools and shows the company's share book.
 */
public class pelriRelInicio {

    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        FileInputStream archivo = new FileInputStream("pelrirel.properties");
        config.load(archivo);
        archivo.close();

        Connection conn = DriverManager.getConnection(config.getProperty("url"),
                config.getProperty("usuario"), config.getProperty("clave"));
        GeneralTools.setConnection(conn);
        new pelriRelAdministrador(conn, config.getProperty("idUsuario"), config.getProperty("empresa")).setVisible(true);
    }
}
