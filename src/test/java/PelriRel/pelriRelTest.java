/*
 * Runs the share book end to end against the database named in pelrirel.properties. Before each
 * test it empties aco_acciones_anotaciones, starts the program through pelriRelInicio.main and
 * finds the shown windows. Tests then click their own buttons and set fields read through
 * reflection. Swing changes run on the event thread through edt. A button that may open a
 * JOptionPane is pressed through mensaje, which closes the dialog and returns its text for the
 * assertions. Database checks use the test's own connection, and cerrar disposes every window and
 * closes both connections after each test.
 */
package PelriRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import AcoSocios.acoSociosLista;
import Beans.beanPelriRel;

import com.toedter.calendar.JDateChooser;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The share book is worked as a user works it: the start class opens the list of company 1
 * from target/prueba/pelrirel.properties (written by run-tests.sh), and the tests press the
 * windows' own buttons. The checks read the database through a connection of their own.
 */
public class pelriRelTest {

    private pelriRelAdministrador admin;
    /**
     * The test's own connection, separate from the one the program opens. Inserts and checks use
     * it.
     */
    private Connection conn;

    @Before
    public void iniciar() throws Exception {
        Properties config = new Properties();
        config.load(new FileReader("pelrirel.properties"));
        conn = DriverManager.getConnection(config.getProperty("url"), config.getProperty("usuario"), config.getProperty("clave"));
        // Clears entries before the start so each test begins at id 1 and certificate 1. Socios,
        // types and companies are not touched here.
        conn.createStatement().execute("DELETE FROM aco_acciones_anotaciones");
        // main opens its own connection from the working directory's properties and shows the
        // list; ventana then picks up that showing list.
        pelriRelInicio.main(new String[0]);
        admin = ventana(pelriRelAdministrador.class);
    }

    @After
    public void cerrar() throws Exception {
        edt(() -> {
            // Every window, dialogs included, is disposed on the event thread so the next test's
            // ventana cannot find a leftover one.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        conn.close();
        ((Connection) campo(admin, "conn")).close();
    }

    // The start shows company 1's list, with the entries of that company only.
    @Test
    public void inicioMuestraLaListaDeLaEmpresa() throws Exception {
        // Each tuple is ID_EMPRESA, ID_ANOTACION, ID_SOCIO, ID_TIPO_ACCION,
        // NUMERO_INICIAL_ACCIONES, NUMERO_FINAL_ACCIONES, NUM_CERTIFICADO. Here one entry belongs
        // to company 1 and one to company 2.
        insertar("(1, 1, 1, 1, 1, 10, 1), (2, 2, 4, 1, 1, 10, 1)");
        pelriRelInicio.main(new String[0]);
        // ventana keeps the last showing match, so it takes the list from this second start. That
        // list was loaded after the insert, unlike the one from iniciar.
        pelriRelAdministrador lista = ventana(pelriRelAdministrador.class);
        JTable tabla = campo(lista, "tablaAnotaciones");
        assertTrue(lista.isShowing());
        assertEquals(1, tabla.getRowCount());
        // View column 2 is Socio, since the hidden Id column shifts every index down by one.
        assertEquals("María López", tabla.getValueAt(0, 2));
        ((Connection) campo(lista, "conn")).close();
    }

    // Two new entries get certificate numbers 1 and 2, their vote codes, and show in the list.
    @Test
    public void nuevaAnotacionSeGuardaYApareceEnLaLista() throws Exception {
        pelriRelNuevo form = abrirNuevo();
        assertEquals("Inversiones del Valle, S.A.", this.<JComboBox>campo(form, "idEmpresa").getSelectedItem().toString());
        assertFalse(this.<JComboBox>campo(form, "idEmpresa").isEnabled());
        // With the table empty, the form proposes id 1.
        assertEquals("1", this.<JTextField>campo(form, "idAnotacion").getText());
        assertEquals(4, this.<JComboBox>campo(form, "idTipoAccion").getItemCount());
        // A null result means no dialog appeared, so the save passed every check.
        assertNull(guardar(form, "1234567-8", 1, "1", "100"));
        assertFalse(form.isDisplayable());

        pelriRelNuevo otro = abrirNuevo();
        assertEquals("2", this.<JTextField>campo(otro, "idAnotacion").getText());
        // "1,000" is stored as 1000 below, so the form accepts a grouping comma in the final
        // number.
        assertNull(guardar(otro, "2345678-9", 3, "901", "1,000"));

        String columnas = "ID_ANOTACION, NUM_CERTIFICADO, DERECHO_VOTO, ID_USUARIO_CREACION, NUMERO_INICIAL_ACCIONES, NUMERO_FINAL_ACCIONES";
        // The CONCAT_WS result is id, certificate, vote code S for type index 1, the user id the
        // start class read, then the range.
        assertEquals("1|1|S|prueba|1|100", fila(columnas, 1));
        assertEquals("2|2|N|prueba|901|1000", fila(columnas, 2));
        assertEquals(1, consulta("SELECT COUNT(*) FROM aco_acciones_anotaciones WHERE FECHA_CREACION IS NOT NULL AND ID_ANOTACION = 1"));
        assertEquals(2, this.<JTable>campo(admin, "tablaAnotaciones").getRowCount());

        // While another user's save holds the next id, this save waits for it and takes no copy.
        conn.setAutoCommit(false);
        // Autocommit was turned off just before, so what LoadMaxId takes on this connection stays
        // held for the rest of the test.
        new beanPelriRel().LoadMaxId(conn);
        // A one-second InnoDB lock wait on the program's connection turns the wait into a quick
        // error, whose text the dialog shows.
        this.<Connection>campo(admin, "conn").createStatement().execute("SET innodb_lock_wait_timeout = 1");
        assertTrue(guardar(abrirNuevo(), "1234567-8", 1, "200", "300").contains("Lock wait timeout"));
        // Still two rows: the timed-out save wrote nothing.
        assertEquals(2, consulta("SELECT COUNT(*) FROM aco_acciones_anotaciones"));
    }

    // Enter looks the socio up by NIT, any other key clears the name.
    @Test
    public void nitConEnterCargaElSocio() throws Exception {
        pelriRelNuevo form = abrirNuevo();
        JTextField nit = campo(form, "textNitSocio");
        JTextField nombre = campo(form, "textNombreSocio");
        edt(() -> nit.setText("2345678-9"));
        // tecla dispatches a KEY_RELEASED event for Enter. The VK_A release afterwards shows that
        // another key clears the name.
        tecla(nit, KeyEvent.VK_ENTER);
        assertEquals("Juan Pérez", nombre.getText());
        tecla(nit, KeyEvent.VK_A);
        assertEquals("", nombre.getText());
    }

    // The picker fills NIT and name, and the saved row carries the picked socio, not the one
    // found by Enter while the list was open.
    @Test
    public void selectorDeSociosLlenaElFormulario() throws Exception {
        pelriRelNuevo form = abrirNuevo();
        JTextField nit = campo(form, "textNitSocio");
        // The picker opens without a dialog, so pulsar returns null; ventana then finds the
        // acoSociosLista it showed.
        assertNull(pulsar(form, "btnBuscarSocio"));
        acoSociosLista socios = ventana(acoSociosLista.class);
        // Enter on the form while the picker is open loads the socio for this NIT. The picker's
        // choice must then overwrite it.
        edt(() -> nit.setText("1234567-8"));
        tecla(nit, KeyEvent.VK_ENTER);
        JTable tabla = campo(socios, "tablaSocios");
        assertEquals(3, tabla.getRowCount());
        // Row 1 in name order is selected, a different socio from the one Enter loaded.
        edt(() -> tabla.setRowSelectionInterval(1, 1));
        assertNull(pulsar(socios, "btnSeleccionar"));
        assertFalse(socios.isDisplayable());
        assertEquals("2345678-9", nit.getText());
        assertEquals("Juan Pérez", this.<JTextField>campo(form, "textNombreSocio").getText());

        // A null NIT keeps the text the picker wrote. ID_SOCIO 2 in the saved row shows it is the
        // picked socio.
        assertNull(guardar(form, null, 1, "1", "10"));
        assertEquals(2, consulta("SELECT ID_SOCIO FROM aco_acciones_anotaciones"));
    }

    // The type sets the vote right, and only an EDITABLE type lets the user change it.
    @Test
    public void tipoDeAccionDefineElDerechoAVoto() throws Exception {
        pelriRelNuevo form = abrirNuevo();
        JComboBox tipo = campo(form, "idTipoAccion");
        JComboBox voto = campo(form, "derechoVoto");
        assertFalse(voto.isEnabled());
        // Indexes 1 to 3 are the types after the placeholder at index 0. Each expected string
        // pairs the vote shown with whether the vote combo is enabled.
        String[] esperado = { "Si false", "Limitado true", "No false" };
        for (int i = 0; i < esperado.length; i++) {
            // indice copies i because a lambda can capture only effectively final locals.
            int indice = i + 1;
            edt(() -> tipo.setSelectedIndex(indice));
            assertEquals(esperado[i], voto.getSelectedItem() + " " + voto.isEnabled());
        }
    }

    // Editar loads the entry locked, and Guardar changes the notes but not the range.
    @Test
    public void editarCambiaAnotacionesSinTocarElRango() throws Exception {
        // Type index 2 is saved, which the edit form shows as Preferentes with a Limitado vote.
        assertNull(guardar(abrirNuevo(), "1234567-8", 2, "1", "50"));
        pelriRelNuevo form = enFila("btnEditar", pelriRelNuevo.class);
        assertEquals("1234567-8", this.<JTextField>campo(form, "textNitSocio").getText());
        assertFalse(this.<JTextField>campo(form, "numeroInicialAcciones").isEnabled());
        assertEquals("Preferentes false", this.<JComboBox>campo(form, "idTipoAccion").getSelectedItem() + " "
                + this.<JComboBox>campo(form, "idTipoAccion").isEnabled());
        assertEquals("Limitado", this.<JComboBox>campo(form, "derechoVoto").getSelectedItem());
        // The final number is changed to 900 along with the notes. The row check below shows only
        // the notes were written and the range stayed 1 to 50.
        edt(() -> {
            this.<JTextComponent>campo(form, "anotaciones").setText("Endosado");
            this.<JTextComponent>campo(form, "numeroFinalAcciones").setText("900");
        });
        assertNull(pulsar(form, "btnGuardar"));
        assertFalse(form.isDisplayable());
        assertEquals("Endosado|1|50|1", fila("ANOTACIONES, NUMERO_INICIAL_ACCIONES, NUMERO_FINAL_ACCIONES, NUM_CERTIFICADO", 1));
    }

    // Anular keeps the row with ESTADO 'I', Eliminar removes it.
    @Test
    public void anularYEliminar() throws Exception {
        assertNull(guardar(abrirNuevo(), "1234567-8", 1, "1", "50"));
        JTable tabla = campo(admin, "tablaAnotaciones");
        // View column 7 is Estado because the Id column is hidden; A is the state of a new entry.
        assertEquals("A", tabla.getValueAt(0, 7));
        // With a null class, enFila only selects row 0 and presses; Anular opens no window and
        // shows no message.
        assertNull(enFila("btnAnular", null));
        assertEquals("I", fila("ESTADO", 1));
        // The list shows the new state at once because Anular reloads the table.
        assertEquals("I", tabla.getValueAt(0, 7));
        assertNull(enFila("btnEliminar", null));
        assertEquals(0, consulta("SELECT COUNT(*) FROM aco_acciones_anotaciones"));
        assertEquals(0, tabla.getRowCount());
    }

    // A company with no shares gets the message and no form.
    @Test
    public void empresaSinAccionesNoAbreElFormulario() throws Exception {
        // A second list, for company 2, shares the program's connection. That company has no
        // shares configured.
        pelriRelAdministrador sinAcciones = new pelriRelAdministrador(campo(admin, "conn"), "prueba", "2");
        // The expected text ends in a space, matching the message exactly.
        assertEquals("Favor configurar número de acciones de la empresa ",
                pulsar(sinAcciones, "btnNuevo"));
        // A form may have been built and disposed; only a displayable pelriRelNuevo would mean it
        // opened.
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof pelriRelNuevo && w.isDisplayable());
        }
    }

    // Editar, Anular and Eliminar with no row selected only show a message.
    @Test
    public void botonesSinFilaSeleccionada() throws Exception {
        assertNull(guardar(abrirNuevo(), "1234567-8", 1, "1", "50"));
        // No row is selected, so each button stops at anotacionSeleccionada's message.
        for (String boton : new String[] { "btnEditar", "btnAnular", "btnEliminar" }) {
            assertEquals("Debe seleccionar una anotación.", pulsar(admin, boton));
        }
        // The entry is still A, so Anular did nothing without a selection.
        assertEquals("A", fila("ESTADO", 1));
    }

    // Each check of Guardar shows its message and saves nothing.
    @Test
    public void validacionesDeGuardar() throws Exception {
        // The saved range 100 to 200 is what the last two cases overlap, so they fail as
        // unavailable.
        assertNull(guardar(abrirNuevo(), "1234567-8", 1, "100", "200"));
        // Each case is NIT, type index, first number, last number and expected message. For
        // example, 0 to 10, 900 to 1001 and 300 to 200 all expect the range message.
        String[][] casos = {
            { "", "1", "1", "10", "Debe ingresar NIT de Socio." },
            { "999", "1", "1", "10", "El socio ingresado no existe." },
            { "1234567-8", "0", "1", "10", "Debe seleccionar el Tipo de Acción." },
            { "1234567-8", "1", "uno", "10", "El valor para Número Inical del Acciones no es valido." },
            { "1234567-8", "1", "1", "diez", "El valor para Número Final de Acciones no es valido." },
            { "1234567-8", "1", "0", "10", "El rango de Acciones no es valido." },
            { "1234567-8", "1", "900", "1001", "El rango de Acciones no es valido." },
            { "1234567-8", "1", "300", "200", "El rango de Acciones no es valido." },
            { "1234567-8", "1", "150", "300", "El rango de acciones no esta disponible." },
            { "1234567-8", "1", "50", "300", "El rango de acciones no esta disponible." },
        };
        for (String[] caso : casos) {
            pelriRelNuevo form = abrirNuevo();
            assertEquals(caso[4], guardar(form, caso[0], Integer.parseInt(caso[1]), caso[2], caso[3]));
            // A failed check leaves the form open, so the test disposes it before the next case.
            assertTrue(form.isDisplayable());
            edt(form::dispose);
        }
        pelriRelNuevo sinFecha = abrirNuevo();
        llenar(sinFecha, "1234567-8", 1, "1", "10");
        // Every field is filled validly, then only the date is cleared, so only the date check can
        // fail.
        edt(() -> this.<JDateChooser>campo(sinFecha, "fecha").setDate(null));
        assertEquals("El valor para Fecha no es valido.", pulsar(sinFecha, "btnGuardar"));
        // Only the first entry exists, so none of the failed saves wrote a row.
        assertEquals(1, consulta("SELECT COUNT(*) FROM aco_acciones_anotaciones"));
    }

    // The next id counts across the table, the next certificate per company; both start at "1".
    @Test
    public void siguienteIdYCertificado() throws Exception {
        beanPelriRel bean = new beanPelriRel();
        // An empty table gives 1 for both.
        assertEquals("1", bean.LoadMaxId(conn));
        assertEquals("1", bean.LoadMaxCertificado(conn, "1"));
        insertar("(1, 1, 1, 1, 1, 10, 1), (2, 7, 4, 1, 1, 10, 5)");
        // The id counts across companies, so max id 7 gives 8. Certificates count per company: 1
        // gives 2 for company 1, and 5 gives 6 for company 2.
        assertEquals("8", bean.LoadMaxId(conn));
        assertEquals("2", bean.LoadMaxCertificado(conn, "1"));
        assertEquals("6", bean.LoadMaxCertificado(conn, "2"));
    }

    // --- helpers ---

    private pelriRelNuevo abrirNuevo() throws Exception {
        // Nuevo must open the form silently; any message here fails the test.
        assertNull(pulsar(admin, "btnNuevo"));
        return ventana(pelriRelNuevo.class);
    }

    /**
     * Fills a new form with today's date (a null NIT keeps the one shown), presses Guardar and
     * returns the message it showed, or null.
     */
    private String guardar(pelriRelNuevo form, String nit, int tipo, String inicial, String fin) throws Exception {
        llenar(form, nit, tipo, inicial, fin);
        return pulsar(form, "btnGuardar");
    }

    private void llenar(pelriRelNuevo form, String nit, int tipo, String inicial, String fin) throws Exception {
        edt(() -> {
            if (nit != null) {
                this.<JTextField>campo(form, "textNitSocio").setText(nit);
            }
            this.<JComboBox>campo(form, "idTipoAccion").setSelectedIndex(tipo);
            // Today's date keeps the date check passing.
            this.<JDateChooser>campo(form, "fecha").setDate(new Date());
            this.<JTextField>campo(form, "numeroInicialAcciones").setText(inicial);
            this.<JTextField>campo(form, "numeroFinalAcciones").setText(fin);
        });
    }

    /**
     * Selects the list's first row and presses a button; returns the window of the given class
     * that it opened, or null.
     */
    private <T extends Window> T enFila(String boton, Class<T> clase) throws Exception {
        JTable tabla = campo(admin, "tablaAnotaciones");
        // Row 0 is selected on the event thread before the button is pressed.
        edt(() -> tabla.setRowSelectionInterval(0, 0));
        assertNull(pulsar(admin, boton));
        return clase == null ? null : ventana(clase);
    }

    /**
     * Presses a window's button and returns the message it showed, or null.
     */
    private String pulsar(Object ventana, String boton) throws Exception {
        return mensaje(() -> this.<AbstractButton>campo(ventana, boton).doClick());
    }

    private void insertar(String valores) throws Exception {
        // Only the listed columns are given. Rows go straight into the table through the test's
        // connection, outside the program.
        conn.createStatement().execute("INSERT INTO aco_acciones_anotaciones (ID_EMPRESA, ID_ANOTACION, ID_SOCIO, "
                + "ID_TIPO_ACCION, NUMERO_INICIAL_ACCIONES, NUMERO_FINAL_ACCIONES, NUM_CERTIFICADO) VALUES " + valores);
    }

    private void tecla(JTextField campo, int codigo) throws Exception {
        // The event is dispatched on the event thread inside invokeAndWait, so the form's
        // listeners have run when tecla returns.
        edt(() -> campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }

    private String fila(String columnas, int id) throws Exception {
        // CONCAT_WS with '|' joins the chosen columns into one string. No row with that id gives
        // null.
        ResultSet rs = conn.createStatement().executeQuery("SELECT CONCAT_WS('|', " + columnas
                + ") FROM aco_acciones_anotaciones WHERE ID_ANOTACION = " + id);
        return rs.next() ? rs.getString(1) : null;
    }

    private int consulta(String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        // Reads the first column of the first row; used for COUNT(*) and other single-value
        // queries.
        rs.next();
        return rs.getInt(1);
    }

    private <T extends Window> T ventana(Class<T> clase) {
        T encontrada = null;
        // Scans all windows and keeps the last showing match, so when several windows of a class
        // are showing, the last one found wins. Hidden or disposed windows are skipped.
        for (Window w : Window.getWindows()) {
            if (clase.isInstance(w) && w.isShowing()) {
                encontrada = clase.cast(w);
            }
        }
        return encontrada;
    }

    @SuppressWarnings("unchecked")
    private <T> T campo(Object objeto, String nombre) {
        try {
            // getDeclaredField reads private fields of the object's own class only, not inherited
            // ones.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void edt(Runnable accion) throws Exception {
        // invokeAndWait runs the action on the event thread and waits for it. It must not be
        // called from the event thread itself.
        SwingUtilities.invokeAndWait(accion);
    }

    /**
     * Runs the action on the event thread; closes the message dialog it shows and returns its
     * text, or null when it shows none.
     */
    private String mensaje(Runnable accion) throws Exception {
        // The action runs on a helper thread because a JOptionPane blocks inside the click until
        // closed. This thread stays free to find and close it.
        Thread hilo = new Thread(() -> {
            try {
                edt(accion);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        hilo.start();
        // Polls every 20 ms while the action runs; if it finishes with no dialog showing, the
        // method returns null.
        while (hilo.isAlive()) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // The dialog's first content component is taken as the JOptionPane, and its
                    // message is read as text.
                    String texto = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
                    // The dispose runs on the event thread, which lets the blocked click return.
                    // join then waits for the action to finish before the text is returned.
                    SwingUtilities.invokeLater(w::dispose);
                    hilo.join();
                    return texto;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
