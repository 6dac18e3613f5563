/*
 * A Swing form that creates or edits one entry of a company's share book (a row of
 * aco_acciones_anotaciones), linking a socio, a share type, a date, a range of share numbers,
 * notes and liens. The constructor fills the company and share-type combos. It then either loads
 * an existing row through LoadTable, when an id is given, or proposes the next certificate number.
 * Last, it reads the company's share total in validarEmpresa and closes the frame if that total is
 * missing or not positive. On save, btnGuardarActionPerformed checks a new entry: the socio
 * through cargarSocio, then the type, the date, and the range against that total and against
 * rangoAccionesDisponible; guardar then writes through beanPelriRel inside a GeneralTools
 * transaction and refreshes the parent. In edit mode the range, socio and type controls are
 * disabled, and the disabled start field is what tells the save handler to skip validation.
 */
package PelriRel;

import AcoSocios.acoSociosLista;

import Beans.beanPelriRel;
import Beans.beanAcoAccionesTipoAcciones;

import BeansRepository.beansGenericoString;

import Tools.ApplicationMessages;
import Tools.GeneralTools;

import com.toedter.calendar.JDateChooser;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class pelriRelNuevo extends JFrame {

    private static final long serialVersionUID = 6299963359436387827L;
    /**
     * Icons are resolved relative to this class's package on the classpath; only guardar is placed
     * on a button here.
     */
    private transient Icon guardar = new ImageIcon(getClass().getResource("Imagenes/disk_blue.png"));
    private transient Icon iconoAgregar = new ImageIcon(getClass().getResource("Imagenes/add2.png"));
    private transient Icon iconoBorrar = new ImageIcon(getClass().getResource("Imagenes/delete2.png"));
    
    //Variable
    private String idUsuario = "";
    /**
     * Its LoadTable is called after a successful save, so the parent's list shows the new or
     * changed row.
     */
    private pelriRelAdministrador parent;
    /**
     * An empty string means a new entry; otherwise this holds the ID_ANOTACION of the row being
     * edited. It is used both as the lookup key in LoadTable and as the key written by guardar.
     */
    private String id = "";
    /**
     * A single connection shared by every query here, by beanPelriRel's calls and by the
     * acoSociosLista dialog.
     */
    private Connection conn;
    private ApplicationMessages Ap = new ApplicationMessages();
    private GeneralTools Gt = new GeneralTools();
    /**
     * The company id as text. It is concatenated unquoted into SQL and parsed with
     * Integer.parseInt in guardar, so it must hold a numeric id.
     */
    private String empresa;
    /**
     * Stays 0 until cargarSocio or LoadTable resolves a socio; any key other than Enter in the NIT
     * field resets it to 0.
     */
    private int idSocio = 0;
    /**
     * The company's total share count, read by validarEmpresa. btnGuardarActionPerformed uses it
     * as the highest share number allowed, and it stays 0 until validarEmpresa runs.
     */
    private int numeroAcciones;

    /**
     * Creates new form pelriRelNuevo
     */
    public pelriRelNuevo(pelriRelAdministrador Parent, Connection con, String Id, String idUsuario, String idEmpresa) {
        this.parent = Parent;
        this.conn = con;
        this.idUsuario = idUsuario;
        this.id = Id;
        // initComponents must run before any control is touched, since every control is null until
        // it creates them. The line after casts child 1 of the date chooser to its text editor and
        // makes it read-only, so a date can only be set through the chooser's button.
        initComponents();
        ((JTextField) fecha.getComponent(1)).setEditable(false);

        // empresa must be set before LoadMaxCertificado and validarEmpresa, which both read it.
        empresa = idEmpresa;
        // Both loaders clear their combo and put a placeholder at index 0 ahead of the database
        // rows.
        loadAcoEmpresas(conn, this.idEmpresa, "-- Elija --");
        loadAcoAccionesTipoAcciones(conn, idTipoAccion, "-- Elija --");
        
        // A non-empty id switches the form into edit mode; LoadTable then fills it and locks the
        // fixed fields.
        if (!Id.equals("")) {
            LoadTable();
        } else {
            // JComboBox selects the model item that equals this new object. If none is equal, the
            // non-editable combo keeps its current selection, which is the placeholder.
            this.idEmpresa.setSelectedItem(new beansGenericoString(empresa, ""));
            // Only shown to the user. guardar does not read this field; it takes a new row's key
            // from LoadMaxId instead.
            idAnotacion.setText(new beanPelriRel().LoadMaxCertificado(conn, empresa));
        }
        
        Gt.centerFrame(this);
        this.setIconImage(GeneralTools.iconoAcowin);
        // Runs last, so the frame may already be filled when it is disposed for a company without
        // a positive share total.
        validarEmpresa();
    }

    /**
     * Loads CANTIDAD_ACCIONES for empresa into numeroAcciones and disposes the frame in three
     * cases: the value is zero or negative, the company row is missing, or the query fails. A
     * message is shown first in each case.
     */
    private void validarEmpresa(){
        try {
            String sql = "select CANTIDAD_ACCIONES from aco_empresas where ID_EMPRESA=" + empresa;
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                numeroAcciones = rs.getInt("CANTIDAD_ACCIONES");
                rs.close();
                stmt.close();
                
                // Zero is refused as well, because with numeroAcciones = 0 the check numFinal >
                // numeroAcciones in the save handler would reject every range from 1 upward.
                if (numeroAcciones <= 0) {
                    Ap.GetMessage("Favor configurar número de acciones de la empresa ", 2, "Error en número de acciones");
                    // dispose only closes and releases the frame. The constructor's other steps
                    // have already run by this point.
                    this.dispose();
                }
            } else {
                rs.close();
                stmt.close();
                Ap.GetMessage("Error al cargar información de la empresa ", 1, "Error en acciones");
                this.dispose();
            }

        } catch (SQLException e) {
            // The error is printed to standard output and also shown to the user, and then the
            // frame is closed.
            System.out.println("Error al validar empresa: " + e);
            Ap.GetMessage("Error al cargar información de la empresa ", 1, "Error en acciones");
            this.dispose();
        }
    }
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Controls are created first, and the GroupLayout blocks below place them.
        panelDatos = new JPanel();
        lblidEmpresa = new JLabel();
        idEmpresa = new JComboBox<>();
        lblidAnotacion = new JLabel();
        idAnotacion = new JTextField();
        lblidSocio = new JLabel();
        lblidTipoAccion = new JLabel();
        idTipoAccion = new JComboBox<>();
        lblfecha = new JLabel();
        fecha = new JDateChooser();
        lblnumeroInicialAcciones = new JLabel();
        numeroInicialAcciones = new JTextField();
        lblnumeroFinalAcciones = new JLabel();
        numeroFinalAcciones = new JTextField();
        lbltituloExpedido = new JLabel();
        lbltituloReexpedido = new JLabel();
        lblderechoVoto = new JLabel();
        derechoVoto = new JComboBox<>();
        lblidUsuarioCreacion = new JLabel();
        lblidUsuarioMod = new JLabel();
        lblfechaCreacion = new JLabel();
        lblfechaCreacion1 = new JLabel();
        fechaCreacion = new JTextField();
        lblfechaMod = new JLabel();
        lblfechaMod1 = new JLabel();
        fechaMod = new JTextField();
        jLabel1 = new JLabel();
        lblSociedad = new JLabel();
        lblNumeroCertificado = new JLabel();
        lblNombreSocio = new JLabel();
        textNitSocio = new JTextField();
        btnBuscarSocio = new JButton();
        textNombreSocio = new JTextField();
        btnGuardar = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        anotaciones = new JTextArea();
        jScrollPane1 = new JScrollPane();
        gravamenes = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Libro de Acciones - Nuevo Certificado");

        panelDatos.setBorder(BorderFactory.createEtchedBorder());

        // The company cannot be changed here; it is fixed to the id passed to the constructor.
        idEmpresa.setEnabled(false);

        // Read-only, because the certificate number comes from LoadMaxCertificado or from the
        // stored row.
        idAnotacion.setEditable(false);

        lblidSocio.setText("NIT del Socio");

        lblidTipoAccion.setText("Tipo de Accion");

        // Each change of share type resets the vote combo from that type's VOTO code and EDITABLE
        // flag.
        idTipoAccion.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                idTipoAccionItemStateChanged(evt);
            }
        });

        lblfecha.setText("Fecha");

        fecha.setToolTipText("Formato (yyyy/mm/dd)");
        // The display pattern of the chosen date. Typing is already blocked in the constructor.
        fecha.setDateFormatString("yyyy/MM/dd");
        fecha.setFont(new Font("Tahoma", Font.PLAIN, 13)); // NOI18N

        lblnumeroInicialAcciones.setText("Num. Inical del Acciones:");

        lblnumeroFinalAcciones.setText("Num. Final de Acciones:");

        lblderechoVoto.setText("Derecho a Voto");

        // The order matters: index 0, 1 and 2 match the codes S, L and N in LoadTable and
        // idTipoAccionItemStateChanged. guardar stores the first letter of the text, so "Limitado"
        // is saved as "L".
        derechoVoto.setModel(new DefaultComboBoxModel<>(new String[] { "Si", "Limitado", "No" }));
        // Starts disabled; idTipoAccionItemStateChanged enables it only for share types whose
        // EDITABLE flag is true.
        derechoVoto.setEnabled(false);

        lblSociedad.setText("Sociedad");

        lblNumeroCertificado.setText("Certificado Número");

        lblNombreSocio.setText("Nombre del Socio");

        // Key releases either trigger a lookup on Enter or clear the resolved socio, so a changed
        // NIT never keeps an old idSocio.
        textNitSocio.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textNitSocioKeyReleased(evt);
            }
        });

        btnBuscarSocio.setText("...");
        // Opens the socio picker, which writes into the NIT and name fields given to it.
        btnBuscarSocio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBuscarSocioActionPerformed(evt);
            }
        });

        // Filled only by cargarSocio, LoadTable or the picker, never typed.
        textNombreSocio.setEditable(false);

        GroupLayout panelDatosLayout = new GroupLayout(panelDatos);
        panelDatos.setLayout(panelDatosLayout);
        // Labels sit in a 130-pixel column and inputs are 264 pixels wide. The NIT row adds the
        // 48-pixel search button.
        panelDatosLayout.setHorizontalGroup(
            panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelDatosLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addComponent(lblidSocio, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(textNitSocio, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnBuscarSocio, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(7, 7, 7)
                        .addComponent(lblidUsuarioMod, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblidAnotacion, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblNumeroCertificado, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblNombreSocio, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblidTipoAccion, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblfecha, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(textNombreSocio, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idAnotacion, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idTipoAccion, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE)
                            .addComponent(fecha, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblidEmpresa, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblSociedad, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(idEmpresa, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addComponent(lblnumeroInicialAcciones)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(numeroInicialAcciones, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(lblidUsuarioCreacion, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbltituloExpedido, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblderechoVoto, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblnumeroFinalAcciones, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(numeroFinalAcciones, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE)
                            .addComponent(derechoVoto, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE))
                        .addGap(60, 60, 60)
                        .addComponent(lbltituloReexpedido, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))))
        );
        // The rows run top to bottom: company, certificate, NIT, socio name, type, date, start
        // number, end number, vote.
        panelDatosLayout.setVerticalGroup(
            panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelDatosLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblidEmpresa)
                    .addComponent(idEmpresa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblSociedad))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblidAnotacion)
                    .addComponent(idAnotacion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblNumeroCertificado))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblidSocio)
                    .addComponent(textNitSocio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnBuscarSocio))
                .addGap(8, 8, 8)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblNombreSocio)
                    .addComponent(textNombreSocio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblidTipoAccion)
                    .addComponent(idTipoAccion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(fecha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblfecha))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblnumeroInicialAcciones)
                    .addComponent(numeroInicialAcciones, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addComponent(lblnumeroFinalAcciones)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelDatosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(panelDatosLayout.createSequentialGroup()
                                .addComponent(lbltituloExpedido)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lbltituloReexpedido))
                            .addComponent(lblderechoVoto))
                        .addGap(3, 3, 3)
                        .addComponent(lblidUsuarioCreacion))
                    .addGroup(panelDatosLayout.createSequentialGroup()
                        .addComponent(numeroFinalAcciones, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(derechoVoto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(7, 7, 7)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblidUsuarioMod))
        );

        // The text sits below the icon and the margins are narrow, so the button reads as a
        // toolbar-style action.
        btnGuardar.setFont(new Font("Tahoma", Font.PLAIN, 13)); // NOI18N
        btnGuardar.setIcon(guardar);
        btnGuardar.setText("Guardar");
        btnGuardar.setHorizontalTextPosition(SwingConstants.CENTER);
        btnGuardar.setMargin(new Insets(1, 2, 1, 2));
        btnGuardar.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnGuardar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnGuardarActionPerformed(evt);
            }
        });

        // Free text, saved as typed through setAnotaciones.
        anotaciones.setColumns(20);
        anotaciones.setRows(5);
        jScrollPane2.setViewportView(anotaciones);

        jTabbedPane1.addTab("Anotaciones", jScrollPane2);

        // Free text, saved as typed through setGravamenes.
        gravamenes.setColumns(20);
        gravamenes.setRows(5);
        jScrollPane1.setViewportView(gravamenes);

        jTabbedPane1.addTab("Gravamenes", jScrollPane1);

        // The frame stacks the data panel, a 114-pixel-high tab pane for the two text areas, and a
        // 65-pixel-high save button that stretches to the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(panelDatos, GroupLayout.PREFERRED_SIZE, 458, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(btnGuardar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelDatos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnGuardar, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(13, Short.MAX_VALUE))
        );

        // Sizes the frame to the preferred sizes set above, before the constructor centres it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills the form from the row whose ID_ANOTACION equals id, joined to aco_socios for the NIT
     * and name, and locks the fields that edit mode treats as fixed. If several rows match, the
     * last one read wins, because each pass overwrites the controls.
     */
    public void LoadTable() {
        try {

            // id is quoted as a string literal here, unlike empresa in validarEmpresa and
            // rangoAccionesDisponible.
            String sql = "select A.NUM_CERTIFICADO, A.ID_EMPRESA,A.ID_ANOTACION,A.ID_SOCIO,socio.NIT,socio.NOMBRE,A.ID_TIPO_ACCION,A.FECHA,A.NUMERO_INICIAL_ACCIONES,A.NUMERO_FINAL_ACCIONES,A.ANOTACIONES,A.GRAVAMENES,A.TITULO_EXPEDIDO,A.TITULO_REEXPEDIDO,A.DERECHO_VOTO,A.ID_USUARIO_CREACION,A.ID_USUARIO_MOD,A.FECHA_CREACION,A.FECHA_MOD "
                    + "from aco_acciones_anotaciones A "
                    + "inner join aco_socios socio on A.ID_SOCIO=socio.ID_SOCIO "
                    + "where A.ID_ANOTACION = '" + id + "' ";
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);

            // If no row matches, nothing is set and the form stays as it was built, with the
            // fields still enabled.
            while (rs.next()) {
                idEmpresa.setSelectedItem(new beansGenericoString(rs.getString("ID_EMPRESA"), ""));
                idAnotacion.setText(rs.getString("NUM_CERTIFICADO"));
                // Keeps the stored socio so guardar writes the same ID_SOCIO back on update.
                idSocio = rs.getInt("ID_SOCIO");
                textNitSocio.setText(rs.getString("NIT"));
                textNombreSocio.setText(rs.getString("NOMBRE"));

                // poco intuitivo pero disponible solo para nuevos
                btnBuscarSocio.setEnabled(false);
                textNitSocio.setEditable(false);
                // Disabling the start field also acts as the edit-mode flag:
                // btnGuardarActionPerformed sees it and saves without validation.
                numeroInicialAcciones.setEnabled(false);
                numeroFinalAcciones.setEnabled(false);

                // Selecting the type fires idTipoAccionItemStateChanged, which sets the vote from
                // the type's default. The switch below runs afterwards, so the stored DERECHO_VOTO
                // wins.
                idTipoAccion.setSelectedItem(new beanAcoAccionesTipoAcciones(rs.getString("ID_TIPO_ACCION"), ""));
                idTipoAccion.setEnabled(false);
                // The java.sql.Date returned is a java.util.Date, which is what setDate accepts.
                fecha.setDate(rs.getDate("FECHA"));
                numeroInicialAcciones.setText(rs.getString("NUMERO_INICIAL_ACCIONES"));
                numeroFinalAcciones.setText(rs.getString("NUMERO_FINAL_ACCIONES"));

                anotaciones.setText(rs.getString("ANOTACIONES"));
                gravamenes.setText(rs.getString("GRAVAMENES"));

                // A null DERECHO_VOTO makes the string switch throw a NullPointerException, which
                // is caught below. Any code other than S, L or N keeps the vote that the type
                // listener chose.
                switch (rs.getString("DERECHO_VOTO")) {
                    case "S":
                        derechoVoto.setSelectedIndex(0);
                        break;
                    case "L":
                        derechoVoto.setSelectedIndex(1);
                        break;
                    case "N": {
                        derechoVoto.setSelectedIndex(2);
                        break;
                    }
                }
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            // Any failure, including a bad id or a null vote code, is only reported; the form
            // stays open with whatever was filled before the failure.
            Ap.GetMessage(e.toString(), 1, "");
        }
    }

    /**
     * Copies the form into a beanPelriRel and writes it between START_TRANSACTION and COMMIT. A
     * new entry is inserted; an existing one is updated and then passed to deleteAllChilds with
     * the same key. Any exception sends control to ROLLBACK and a message, and the frame stays
     * open.
     */
    public void guardar() {
        try {
            // Every write below sits inside this transaction, so a parse error halfway through
            // reaches ROLLBACK before anything is committed.
            GeneralTools.START_TRANSACTION();
            beanPelriRel bean = new beanPelriRel();
            String key = "";
            // A new row's key comes from LoadMaxId; an edited row keeps its id.
            if (id.equals("")) {
                 key =bean.LoadMaxId(conn);
            } else {
                key = id;
            }
           
            // Throws NumberFormatException if empresa or key is not numeric; the catch below turns
            // that into a rollback and a message.
            bean.setIdEmpresa(Integer.parseInt(empresa));
            bean.setIdAnotacion(Integer.parseInt(key));
            bean.setIdSocio(idSocio);
            // Assumes the selected item is a beanAcoAccionesTipoAcciones. The placeholder is one
            // too, but the save handler rejects index 0 for new entries.
            bean.setIdTipoAccion(((beanAcoAccionesTipoAcciones) idTipoAccion.getSelectedItem()).getIdTipoAcciones());
            bean.setFecha(fecha.getDate());
            // Commas are removed first, so "1,500" is saved as 1500.
            bean.setNumeroInicialAcciones(Integer.parseInt(numeroInicialAcciones.getText().replaceAll(",", "")));
            bean.setNumeroFinalAcciones(Integer.parseInt(numeroFinalAcciones.getText().replaceAll(",", "")));
            bean.setAnotaciones(anotaciones.getText());
            bean.setGravamenes(gravamenes.getText());
            // The first letter of the vote text: "Si" gives "S", "Limitado" gives "L" and "No"
            // gives "N".
            bean.setDerechoVoto(derechoVoto.getSelectedItem().toString().substring(0, 1));
            if (id.equals("")) {
                bean.insert(conn, idUsuario);
            } else {
                bean.update(conn, idUsuario);
                // Called only on update, after update, with the same key.
                bean.deleteAllChilds(conn, key);
            }
            // The frame closes only after COMMIT, and the parent reloads after that, so it reads
            // the committed data.
            GeneralTools.COMMIT();
            this.dispose();
            parent.LoadTable();
        } catch (Exception e) {
            // The frame is not disposed here, so the user can correct the input and save again.
            GeneralTools.ROLLBACK();
            Ap.GetMessage(e.toString(), 1, "");
        }
    }

    /**
     * Clears the given combo, then adds a placeholder with an empty id and one beansGenericoString
     * per company, with the id and name as text. No company is filtered out.
     */
    public void loadAcoEmpresas(Connection conn, JComboBox IdEmpresa, String etiquetaPredeterminada) {
        try {
            IdEmpresa.removeAllItems();
            // The placeholder sits at index 0 and remains selected unless the constructor or
            // LoadTable selects a company.
            IdEmpresa.addItem(new beansGenericoString("", etiquetaPredeterminada));

            String sql = "SELECT ID_EMPRESA as id, NOMBRE_EMPRESA as nombre from aco_empresas";
            PreparedStatement stmt = conn.prepareStatement(sql);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                IdEmpresa.addItem(new beansGenericoString(rs.getString("id"), rs.getString("nombre")));
            }
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // On failure the error is only printed. The combo keeps the placeholder and any rows
            // already added.
            System.out.println(e);
        }
    }

    /**
     * Clears the given combo, then adds a placeholder and one bean per active share type. Each
     * bean carries the id, name, default vote code and EDITABLE flag that the type listener and
     * guardar read.
     */
    public void loadAcoAccionesTipoAcciones(Connection conn, JComboBox IdTipoAccion, String etiquetaPredeterminada) {
        try {
            IdTipoAccion.removeAllItems();
            // Index 0 is always this placeholder; the save handler checks for index 0 to see that
            // no type was chosen.
            IdTipoAccion.addItem(new beanAcoAccionesTipoAcciones("", etiquetaPredeterminada));

            // Only rows with ESTADO 'A' are listed.
            String sql = "SELECT * FROM aco_acciones_tipo_acciones WHERE ESTADO='A';";
            PreparedStatement stmt = conn.prepareStatement(sql);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // TIPO, VOTO and EDITABLE are copied so that idTipoAccionItemStateChanged can set
                // the vote combo without another query.
                beanAcoAccionesTipoAcciones tipoAccion = new beanAcoAccionesTipoAcciones();
                tipoAccion.setIdTipoAcciones(rs.getInt("ID_TIPO_ACCIONES"));
                tipoAccion.setTipo(rs.getString("TIPO"));
                tipoAccion.setVoto(rs.getString("VOTO"));
                tipoAccion.setEditable(rs.getBoolean("EDITABLE"));
                IdTipoAccion.addItem(tipoAccion);
            }
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // The error is printed and the combo keeps whatever was added before the failure.
            System.out.println("Error al cargar Tipo de Acciones :: " + e);
        }
    }

    /**
     * The checks run in order and each failure returns after one message, so only the first
     * problem is reported.
     */
    private void btnGuardarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnGuardarActionPerformed
        // valores fijos
        if (!numeroInicialAcciones.isEnabled()) {
            // In edit mode the socio, type and range are locked, so none of the checks below
            // apply.
            guardar();
            return;
        }

        // Valida NIT del socio
        if (textNitSocio.getText().equals("")) {
            // An empty NIT stops the save before any lookup is made.
            Ap.GetMessage("Debe ingresar NIT de Socio.", 1, "");
            return;
        }

        // carga siempre al socio del NIT mostrado: la lista de socios llena el NIT sin idSocio
        if (!cargarSocio()) {
            // A NIT with no matching socio, or a lookup that failed, stops the save here.
            Ap.GetMessage("El socio ingresado no existe.", 1, "");
            return;
        }
        
        // Index 0 is the placeholder added by loadAcoAccionesTipoAcciones.
        if (idTipoAccion.getSelectedIndex() == 0) {
            Ap.GetMessage("Debe seleccionar el Tipo de Acción.", 1, "");
            idTipoAccion.showPopup();
            return;
        }

        // An empty result from getDateToString is taken as no valid date.
        if (GeneralTools.getDateToString(fecha.getDate()).equals("")) {
            Ap.GetMessage("El valor para Fecha no es valido.", 1, "");
            return;
        }

        // The check strips commas the same way guardar and rangoAccionesDisponible do, so all
        // three read the same number.
        if (!Gt.isIntegerByJava(numeroInicialAcciones.getText().replaceAll(",", ""))) {
            Ap.GetMessage("El valor para Número Inical del Acciones no es valido.", 1, "");
            return;
        }

        if (!Gt.isIntegerByJava(numeroFinalAcciones.getText().replaceAll(",", ""))) {
            Ap.GetMessage("El valor para Número Final de Acciones no es valido.", 1, "");
            return;
        }
        
        // These parses rely on the two isIntegerByJava checks above having accepted the same
        // comma-stripped text.
        int numInicial = Integer.parseInt(numeroInicialAcciones.getText().replaceAll(",", ""));
        int numFinal = Integer.parseInt(numeroFinalAcciones.getText().replaceAll(",", ""));
        
        // With numeroAcciones = 1000, the range 1 to 1000 passes. The range 20 to 10 fails because
        // end < start, 500 to 1001 fails because end > 1000, and 0 to 10 fails because start < 1.
        if ( numFinal < numInicial 
                || numFinal > numeroAcciones 
                || numInicial < 1){
            Ap.GetMessage("El rango de Acciones no es valido.", 1, "Error de rango");
            return;
        }
        
        // Runs only after the bounds check, so the overlap query always receives a well-formed
        // range.
        if (!rangoAccionesDisponible()) {
            Ap.GetMessage("El rango de acciones no esta disponible.", 1, "Rango Ocupado");
            return;
        }
        
        guardar();
    }//GEN-LAST:event_btnGuardarActionPerformed

    /**
     * Swing fires this for both the deselected and the selected item. Each call reads the current
     * selection, so both calls give the same result.
     */
    private void idTipoAccionItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_idTipoAccionItemStateChanged
              
        // The vote can be changed by hand only for types whose EDITABLE flag is true.
        derechoVoto.setEnabled(((beanAcoAccionesTipoAcciones) idTipoAccion.getSelectedItem()).isEditable());
        // Maps the type's default vote code to the combo index: S to 0, L to 1, N to 2.
        switch (((beanAcoAccionesTipoAcciones) idTipoAccion.getSelectedItem()).getVoto()){
            case "S" : {
                derechoVoto.setSelectedIndex(0); 
                break;
            }
            case "L" : {
                derechoVoto.setSelectedIndex(1);
                
                break;
            }
            case "N" : {
                derechoVoto.setSelectedIndex(2);
                break;
            }
           // An unknown code leaves the vote as it was.
           default: break;
        }        
    }//GEN-LAST:event_idTipoAccionItemStateChanged

    private void btnBuscarSocioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnBuscarSocioActionPerformed
        // The int idSocio is passed by value, so picking from the list can fill the NIT and name
        // fields but not this frame's idSocio. btnGuardarActionPerformed then finds the
        // socio again through cargarSocio, using the NIT text.
        new acoSociosLista(conn, empresa, idSocio, textNombreSocio, textNitSocio).setVisible(true);
    }//GEN-LAST:event_btnBuscarSocioActionPerformed

    /**
     * Enter looks up the socio, and every other key clears it. Releasing keys such as Shift or an
     * arrow key also clears it.
     */
    private void textNitSocioKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textNitSocioKeyReleased
        if ((evt.getKeyCode() == KeyEvent.VK_ENTER)) {
            // The result is ignored here. If the NIT is unknown, idSocio and the name stay as the
            // earlier keystrokes left them, so 0 and empty.
            cargarSocio();
        } else {
            // Clearing here means an edited NIT must be resolved again, by Enter or by the save
            // handler.
            idSocio = 0;
            textNombreSocio.setText("");
        }
    }//GEN-LAST:event_textNitSocioKeyReleased

    /**
     * Looks up a socio by the NIT typed in the field. On success it sets idSocio and the name
     * field and returns true. When no row is found, it leaves both unchanged and returns false.
     */
    public boolean cargarSocio() {        
        try {
            // The NIT is bound as a parameter rather than concatenated.
            String sql = "select * from aco_socios where NIT=?;";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, textNitSocio.getText());
            ResultSet rs = stmt.executeQuery();
            // true solo si el NIT corresponde a un socio existente
            boolean encontrado = rs.next();
            if (encontrado) {
                // If several socios share the NIT, the first row returned is used.
                idSocio = rs.getInt("ID_SOCIO");
                textNombreSocio.setText(rs.getString("NOMBRE"));
            }
            rs.close();
            stmt.close();
            return encontrado;

        } catch (SQLException e) {
            System.out.println(e);
            // An SQL error returns false, which the save handler reports as a socio that does not
            // exist.
            return false;
        }
    }

    /**
     * Refuses the range if it overlaps a range already recorded for the company on a row where
     * both TITULO_EXPEDIDO and TITULO_REEXPEDIDO are null. With 100 to 200 on file, 150 to 300,
     * 50 to 120 and 50 to 300 are refused. A database error also returns false, so it shows up as
     * an occupied range.
     */
    public boolean rangoAccionesDisponible() {
        try {
            // The first ? is the new start and the second is the new end. The rows overlap when
            // start <= stored end and end >= stored start, so ranges that share an endpoint count:
            // with 100 to 200 on file, 200 to 250 is refused but 201 to 250 passes.
            String sql = "SELECT \t"
                    + "NUMERO_INICIAL_ACCIONES, NUMERO_FINAL_ACCIONES "
                    + "FROM aco_acciones_anotaciones "
                    + "WHERE ID_EMPRESA=" + empresa + " AND "
                    + "(TITULO_EXPEDIDO IS NULL AND TITULO_REEXPEDIDO IS NULL) "
                    + "AND "
                    + "(? <= NUMERO_FINAL_ACCIONES "
                    + "AND ? >= NUMERO_INICIAL_ACCIONES) ;";
            PreparedStatement stmt = conn.prepareStatement(sql);
            // The same comma stripping as the save handler, so the query checks the range that was
            // validated.
            stmt.setInt(1, Integer.parseInt(numeroInicialAcciones.getText().replaceAll(",", "")));
            stmt.setInt(2, Integer.parseInt(numeroFinalAcciones.getText().replaceAll(",", "")));
            ResultSet rs = stmt.executeQuery();                       
            // Prints the SQL text with its ? marks, not the bound numbers.
            System.out.println("calculando rango de acciones ::\n" + sql);
            // One overlapping row is enough to refuse; the rest are not read.
            if (rs.next()) {
                rs.close();
                stmt.close();
                return false;
            }
            rs.close();
            stmt.close();
            return true;
        } catch (SQLException e) {
            System.out.println(e);
            return false;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextArea anotaciones;
    private JButton btnGuardar;
    /**
     * Index 0, 1 and 2 stand for the vote codes S, L and N.
     */
    private JComboBox derechoVoto;
    private JDateChooser fecha;
    private JTextField fechaCreacion;
    private JTextField fechaMod;
    private JTextArea gravamenes;
    /**
     * Shows the certificate number, not the row key held in id.
     */
    private JTextField idAnotacion;
    private JComboBox idEmpresa;
    /**
     * Index 0 is the placeholder; the other items are beanAcoAccionesTipoAcciones for active
     * types.
     */
    private JComboBox idTipoAccion;
    private JButton btnBuscarSocio;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private JLabel lblderechoVoto;
    private JLabel lblfecha;
    private JLabel lblfechaCreacion;
    private JLabel lblfechaCreacion1;
    private JLabel lblfechaMod;
    private JLabel lblfechaMod1;
    private JLabel lblidAnotacion;
    private JLabel lblidEmpresa;
    private JLabel lblidSocio;
    private JLabel lblSociedad;
    private JLabel lblNumeroCertificado;
    private JLabel lblNombreSocio;
    private JLabel lblidTipoAccion;
    private JLabel lblidUsuarioCreacion;
    private JLabel lblidUsuarioMod;
    private JLabel lblnumeroFinalAcciones;
    private JLabel lblnumeroInicialAcciones;
    private JLabel lbltituloExpedido;
    private JLabel lbltituloReexpedido;
    private JTextField numeroFinalAcciones;
    /**
     * Its enabled state doubles as the new-versus-edit flag read by btnGuardarActionPerformed.
     */
    private JTextField numeroInicialAcciones;
    private JPanel panelDatos;
    /**
     * Matched exactly against aco_socios.NIT by cargarSocio.
     */
    private JTextField textNitSocio;
    private JTextField textNombreSocio;
    // End of variables declaration//GEN-END:variables
}
