/*
 * Lets the user pick a socio for a caller's form. The constructor keeps the caller's NIT and name
 * fields, builds a read-only two-column table, and fills it at once from aco_socios for the given
 * company, sorted by name. Pressing Seleccionar, or double-clicking a row, copies that row's NIT
 * and name into the caller's fields and disposes the window. With no row selected it only shows a
 * message. Closing the window disposes only it, so the caller's form stays open.
 */
package AcoSocios;

import Tools.ApplicationMessages;
import Tools.GeneralTools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * List of a company's socios. Choosing one writes its NIT and name into the caller's two fields
 * and closes the list.
 */
public class acoSociosLista extends JFrame {

    private static final long serialVersionUID = 1L;

    //Variable
    private Connection conn;
    private ApplicationMessages Ap = new ApplicationMessages();
    private GeneralTools Gt = new GeneralTools();
    private String empresa;
    private JTextField nombre;
    private JTextField nit;

    /**
     * The caller's nombre and nit fields are kept and written to later, so they must stay usable
     * until the user picks a row.
     */
    public acoSociosLista(Connection con, String empresa, int idSocio, JTextField nombre, JTextField nit) {
        this.conn = con;
        this.empresa = empresa;
        this.nombre = nombre;
        this.nit = nit;
        // initComponents must run before LoadTable, which casts and fills the model that
        // initComponents sets on tablaSocios.
        initComponents();
        LoadTable();
        Gt.centerFrame(this);
        this.setIconImage(GeneralTools.iconoAcowin);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tablaSocios = new JTable();
        btnSeleccionar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Socios");

        // No cell can be edited, so the table only shows rows. Column 0 holds NIT and column 1 the
        // name, the indexes btnSeleccionarActionPerformed reads.
        tablaSocios.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "NIT", "Nombre" }) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        tablaSocios.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tablaSociosMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tablaSocios);

        btnSeleccionar.setText("Seleccionar");
        btnSeleccionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSeleccionarActionPerformed(evt);
            }
        });

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(btnSeleccionar, BorderLayout.SOUTH);
        setSize(450, 300);
    }

    public void LoadTable() {
        DefaultTableModel modelo = (DefaultTableModel) tablaSocios.getModel();
        // Clears earlier rows so a repeat call replaces the list instead of adding to it.
        modelo.setRowCount(0);
        try {
            String sql = "select NIT, NOMBRE from aco_socios where ID_EMPRESA = ? order by NOMBRE";
            PreparedStatement stmt = conn.prepareStatement(sql);
            // The company id is bound as a parameter. A company with no socios leaves the table
            // empty.
            stmt.setString(1, empresa);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                modelo.addRow(new Object[] { rs.getString("NIT"), rs.getString("NOMBRE") });
            }
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // A query error is shown in a dialog, and the table keeps whatever rows were added
            // before the failure.
            Ap.GetMessage(e.toString(), 1, "");
        }
    }

    private void btnSeleccionarActionPerformed(ActionEvent evt) {
        // getSelectedRow gives a view index. No sorter is set on this table, so it matches the
        // model row read below.
        int fila = tablaSocios.getSelectedRow();
        if (fila < 0) {
            Ap.GetMessage("Debe seleccionar un socio.", 1, "");
            return;
        }
        // Both values are copied into the caller's fields before dispose, so the caller sees them
        // once this window closes.
        nit.setText(tablaSocios.getValueAt(fila, 0).toString());
        nombre.setText(tablaSocios.getValueAt(fila, 1).toString());
        this.dispose();
    }

    private void tablaSociosMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            // A double click reuses the button's handler, which ignores its event argument, so
            // null is passed; the first click of the pair has already selected the row.
            btnSeleccionarActionPerformed(null);
        }
    }

    // Variables declaration
    private JButton btnSeleccionar;
    private JScrollPane jScrollPane1;
    private JTable tablaSocios;
    // End of variables declaration
}
