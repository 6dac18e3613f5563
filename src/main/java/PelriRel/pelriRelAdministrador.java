/*
 * Shows one company's share book entries and drives their create, edit, void and delete actions.
 * LoadTable fills a nine-column model from aco_acciones_anotaciones joined to socios and share
 * types, ordered by certificate. Model column 0 keeps ID_ANOTACION but is removed from the view.
 * Editar, Anular and Eliminar first turn the selected row into a beanPelriRel through
 * anotacionSeleccionada. Anular and Eliminar then call the bean and reload the table, while Nuevo
 * and Editar open a pelriRelNuevo form given this window. Closing the window ends the program.
 */
package PelriRel;

import Beans.beanPelriRel;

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

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * List of one company's share book entries, with the buttons that create, edit, void and delete
 * them. The hidden first column keeps each row's ID_ANOTACION.
 */
public class pelriRelAdministrador extends JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Both images are looked up relative to this class, in an Imagenes folder of the PelriRel
     * package.
     */
    private transient Icon iconoAgregar = new ImageIcon(getClass().getResource("Imagenes/add2.png"));
    private transient Icon iconoBorrar = new ImageIcon(getClass().getResource("Imagenes/delete2.png"));

    //Variable
    private String idUsuario = "";
    private Connection conn;
    private ApplicationMessages Ap = new ApplicationMessages();
    private GeneralTools Gt = new GeneralTools();
    /**
     * Company id as text: it is bound as a query parameter and parsed with Integer.parseInt in
     * anotacionSeleccionada, so it must be a decimal integer there.
     */
    private String empresa;

    public pelriRelAdministrador(Connection con, String idUsuario, String idEmpresa) {
        this.conn = con;
        this.idUsuario = idUsuario;
        this.empresa = idEmpresa;
        // initComponents must run before LoadTable, which casts and fills the model set on
        // tablaAnotaciones.
        initComponents();
        LoadTable();
        Gt.centerFrame(this);
        this.setIconImage(GeneralTools.iconoAcowin);
    }

    private void initComponents() {
        panelBotones = new JPanel();
        btnNuevo = new JButton();
        btnEditar = new JButton();
        btnAnular = new JButton();
        btnEliminar = new JButton();
        jScrollPane1 = new JScrollPane();
        tablaAnotaciones = new JTable();

        // Closing this list ends the whole program, including any form still open.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Libro de Acciones");

        btnNuevo.setIcon(iconoAgregar);
        btnNuevo.setText("Nuevo");
        btnNuevo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnNuevoActionPerformed(evt);
            }
        });
        panelBotones.add(btnNuevo);

        btnEditar.setText("Editar");
        btnEditar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEditarActionPerformed(evt);
            }
        });
        panelBotones.add(btnEditar);

        btnAnular.setText("Anular");
        btnAnular.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAnularActionPerformed(evt);
            }
        });
        panelBotones.add(btnAnular);

        btnEliminar.setIcon(iconoBorrar);
        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEliminarActionPerformed(evt);
            }
        });
        panelBotones.add(btnEliminar);

        tablaAnotaciones.setModel(new DefaultTableModel(new Object[][] {}, new String[] {
            "Id", "Certificado", "NIT", "Socio", "Tipo de Acción", "Fecha", "Num. Inicial", "Num. Final", "Estado"
        }) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Removing view column 0 hides Id but keeps it in the model, so view indexes are one less
        // than model ones. For example, Estado is model column 8 and view column 7.
        tablaAnotaciones.removeColumn(tablaAnotaciones.getColumnModel().getColumn(0));
        tablaAnotaciones.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tablaAnotacionesMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tablaAnotaciones);

        getContentPane().add(panelBotones, BorderLayout.NORTH);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        setSize(800, 400);
    }

    public void LoadTable() {
        DefaultTableModel modelo = (DefaultTableModel) tablaAnotaciones.getModel();
        // Clears earlier rows so each reload, such as after Anular or Eliminar, shows the current
        // rows instead of duplicates.
        modelo.setRowCount(0);
        try {
            // The left joins keep an entry whose socio or share type row is missing; such an entry
            // shows null in those cells instead of being dropped.
            String sql = "select A.ID_ANOTACION, A.NUM_CERTIFICADO, socio.NIT, socio.NOMBRE, tipo.TIPO, A.FECHA, "
                    + "A.NUMERO_INICIAL_ACCIONES, A.NUMERO_FINAL_ACCIONES, A.ESTADO "
                    + "from aco_acciones_anotaciones A "
                    + "left join aco_socios socio on A.ID_SOCIO=socio.ID_SOCIO "
                    + "left join aco_acciones_tipo_acciones tipo on A.ID_TIPO_ACCION=tipo.ID_TIPO_ACCIONES "
                    + "where A.ID_EMPRESA = ? order by A.NUM_CERTIFICADO";
            PreparedStatement stmt = conn.prepareStatement(sql);
            // Only the company passed to the constructor is listed.
            stmt.setString(1, empresa);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                modelo.addRow(new Object[] {
                    rs.getString("ID_ANOTACION"), rs.getString("NUM_CERTIFICADO"), rs.getString("NIT"),
                    rs.getString("NOMBRE"), rs.getString("TIPO"), rs.getString("FECHA"),
                    rs.getString("NUMERO_INICIAL_ACCIONES"), rs.getString("NUMERO_FINAL_ACCIONES"), rs.getString("ESTADO")
                });
            }
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // An SQL error is shown in a dialog, and the table keeps the rows added before it.
            Ap.GetMessage(e.toString(), 1, "");
        }
    }

    /**
     * A bean for the selected row with idEmpresa and idAnotacion set, or null after telling the
     * user that no row is selected.
     */
    private beanPelriRel anotacionSeleccionada() {
        int fila = tablaAnotaciones.getSelectedRow();
        if (fila < 0) {
            Ap.GetMessage("Debe seleccionar una anotación.", 1, "");
            return null;
        }
        // The bean carries only the company and the entry id, which is what the actions below are
        // given to work on.
        beanPelriRel bean = new beanPelriRel();
        bean.setIdEmpresa(Integer.parseInt(empresa));
        // The selected view row goes through convertRowIndexToModel. The id is read from the model
        // because view column 0 is Certificado, not Id.
        bean.setIdAnotacion(Integer.parseInt(tablaAnotaciones.getModel().getValueAt(tablaAnotaciones.convertRowIndexToModel(fila), 0).toString()));
        return bean;
    }

    /**
     * validarEmpresa disposes the form when the company has no shares; it is shown only if it is
     * still displayable.
     */
    private void abrirNuevo(String id) {
        // The form gets this window, the shared connection, the user and the company. id is "" for
        // Nuevo and the selected bean's text for Editar.
        pelriRelNuevo nuevo = new pelriRelNuevo(this, conn, id, idUsuario, empresa);
        if (nuevo.isDisplayable()) {
            nuevo.setVisible(true);
        }
    }

    private void btnNuevoActionPerformed(ActionEvent evt) {
        abrirNuevo("");
    }

    private void btnEditarActionPerformed(ActionEvent evt) {
        beanPelriRel bean = anotacionSeleccionada();
        if (bean != null) {
            abrirNuevo(bean.toString());
        }
    }

    private void tablaAnotacionesMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            // A double click reuses Editar's handler, which ignores its event, so null is passed.
            // With no row selected it shows the same message.
            btnEditarActionPerformed(null);
        }
    }

    private void btnAnularActionPerformed(ActionEvent evt) {
        beanPelriRel bean = anotacionSeleccionada();
        try {
            if (bean != null) {
                // LoadTable runs only after anular returns, so on failure the list keeps its old
                // rows. Any exception from either call becomes a message dialog.
                bean.anular(conn);
                LoadTable();
            }
        } catch (Exception e) {
            Ap.GetMessage(e.toString(), 1, "");
        }
    }

    private void btnEliminarActionPerformed(ActionEvent evt) {
        beanPelriRel bean = anotacionSeleccionada();
        try {
            if (bean != null) {
                // Same order as Anular: the table reloads only after delete returns, and any
                // exception becomes a message dialog.
                bean.delete(conn);
                LoadTable();
            }
        } catch (Exception e) {
            Ap.GetMessage(e.toString(), 1, "");
        }
    }

    // Variables declaration
    private JButton btnAnular;
    private JButton btnEditar;
    private JButton btnEliminar;
    private JButton btnNuevo;
    private JScrollPane jScrollPane1;
    private JPanel panelBotones;
    private JTable tablaAnotaciones;
    // End of variables declaration
}
