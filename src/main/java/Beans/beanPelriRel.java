/*
 * Holds one row of the table aco_acciones_anotaciones and writes it through JDBC on a connection
 * the caller supplies and keeps open. Callers fill the fields with setters, then call insert,
 * update, anular or delete, each of which prepares, runs and closes its own statement. insert does
 * not take the row id or certificate number from the bean: it asks LoadMaxId and
 * LoadMaxCertificado on the same connection, so both become the current maximum plus one at the
 * moment of the insert. Equality, hashing and the text form depend only on idAnotacion.
 */
package Beans;

import Tools.GeneralTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Objects;

public class beanPelriRel {

    /**
     * The fields follow the table's columns, but none of the nombre* fields, nor fechaCreacion or
     * fechaMod, is bound in any SQL here. They only travel between callers through getters and
     * setters; insert and update write fresh timestamps from GeneralTools instead.
     */
    private Integer idEmpresa = null;
    private String nombreEmpresa = null;
    private Integer idAnotacion = null;
    private Integer idSocio = null;
    private String nombreSocio = null;
    private Integer idTipoAccion = null;
    private String nombreTipoAccion = null;
    /**
     * insert turns this Date into text with GeneralTools.getDateToString and binds it as VARCHAR,
     * so the column receives that string form.
     */
    private Date fecha = null;
    private Integer numeroInicialAcciones = null;
    private Integer numeroFinalAcciones = null;
    private String anotaciones = null;
    private String gravamenes = null;
    private Integer tituloExpedido = null;
    private String nombreTituloExpedido = null;
    private Integer tituloReexpedido = null;
    private String nombreTituloReexpedido = null;
    private String derechoVoto = null;
    private String idUsuarioCreacion = null;
    private String idUsuarioMod = null;
    private String fechaCreacion = null;
    private String fechaMod = null;
    /**
     * Neither field is read by any SQL here. insert computes NUM_CERTIFICADO itself, and anular
     * changes the estado column in the database without touching this field.
     */
    private Integer numeroCertificado;
    private String estado;

    /**
     * Both arguments are ignored, so the new bean has every field null, just like one made with
     * the no-argument constructor.
     */
    public beanPelriRel(String id, String descripcion) {
    }

    public beanPelriRel() {
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }

    public String getNombreEmpresa() {
        return nombreEmpresa;
    }

    public void setIdAnotacion(Integer idAnotacion) {
        this.idAnotacion = idAnotacion;
    }

    public Integer getIdAnotacion() {
        return idAnotacion;
    }

    public void setIdSocio(Integer idSocio) {
        this.idSocio = idSocio;
    }

    public Integer getIdSocio() {
        return idSocio;
    }

    public void setNombreSocio(String nombreSocio) {
        this.nombreSocio = nombreSocio;
    }

    public String getNombreSocio() {
        return nombreSocio;
    }

    public void setIdTipoAccion(Integer idTipoAccion) {
        this.idTipoAccion = idTipoAccion;
    }

    public Integer getIdTipoAccion() {
        return idTipoAccion;
    }

    public void setNombreTipoAccion(String nombreTipoAccion) {
        this.nombreTipoAccion = nombreTipoAccion;
    }

    public String getNombreTipoAccion() {
        return nombreTipoAccion;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setNumeroInicialAcciones(Integer numeroInicialAcciones) {
        this.numeroInicialAcciones = numeroInicialAcciones;
    }

    public Integer getNumeroInicialAcciones() {
        return numeroInicialAcciones;
    }

    public void setNumeroFinalAcciones(Integer numeroFinalAcciones) {
        this.numeroFinalAcciones = numeroFinalAcciones;
    }

    public Integer getNumeroFinalAcciones() {
        return numeroFinalAcciones;
    }

    public void setAnotaciones(String anotaciones) {
        this.anotaciones = anotaciones;
    }

    public String getAnotaciones() {
        return anotaciones;
    }

    public void setGravamenes(String gravamenes) {
        this.gravamenes = gravamenes;
    }

    public String getGravamenes() {
        return gravamenes;
    }

    public void setTituloExpedido(Integer tituloExpedido) {
        this.tituloExpedido = tituloExpedido;
    }

    public Integer getTituloExpedido() {
        return tituloExpedido;
    }

    public void setNombreTituloExpedido(String nombreTituloExpedido) {
        this.nombreTituloExpedido = nombreTituloExpedido;
    }

    public String getNombreTituloExpedido() {
        return nombreTituloExpedido;
    }

    public void setTituloReexpedido(Integer tituloReexpedido) {
        this.tituloReexpedido = tituloReexpedido;
    }

    public Integer getTituloReexpedido() {
        return tituloReexpedido;
    }

    public void setNombreTituloReexpedido(String nombreTituloReexpedido) {
        this.nombreTituloReexpedido = nombreTituloReexpedido;
    }

    public String getNombreTituloReexpedido() {
        return nombreTituloReexpedido;
    }

    public void setDerechoVoto(String derechoVoto) {
        this.derechoVoto = derechoVoto;
    }

    public String getDerechoVoto() {
        return derechoVoto;
    }

    public void setIdUsuarioCreacion(String idUsuarioCreacion) {
        this.idUsuarioCreacion = idUsuarioCreacion;
    }

    public String getIdUsuarioCreacion() {
        return idUsuarioCreacion;
    }

    public void setIdUsuarioMod(String idUsuarioMod) {
        this.idUsuarioMod = idUsuarioMod;
    }

    public String getIdUsuarioMod() {
        return idUsuarioMod;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaMod(String fechaMod) {
        this.fechaMod = fechaMod;
    }

    public String getFechaMod() {
        return fechaMod;
    }

    /**
     * Two beans are equal when their idAnotacion values match, and all other fields are ignored.
     * Beans whose ids are both null also count as equal, because Objects.equals treats two nulls
     * as equal.
     */
    @Override
    public boolean equals(Object b) {
        return b instanceof beanPelriRel && Objects.equals(((beanPelriRel) b).getIdAnotacion(), getIdAnotacion());
    }

    /**
     * Uses the same single field as equals, so beans that are equal hash alike. A null id hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(idAnotacion);
    }

    /**
     * Dereferences idAnotacion, so the id must be set before this is called, or a
     * NullPointerException follows.
     */
    @Override
    public String toString() {
        return idAnotacion.toString();
    }

    /**
     * Binds all 17 placeholders in column order. idUsuario fills both the creation and
     * modification user columns. The annotation id is computed here and is not written back into
     * idAnotacion, so getIdAnotacion still returns whatever was set before the call.
     */
    public void insert(Connection conn, String idUsuario) throws Exception {
        String sql = "INSERT INTO aco_acciones_anotaciones"
                + "(ID_EMPRESA,ID_ANOTACION,ID_SOCIO,ID_TIPO_ACCION,FECHA,NUMERO_INICIAL_ACCIONES,NUMERO_FINAL_ACCIONES,ANOTACIONES,GRAVAMENES,TITULO_EXPEDIDO,TITULO_REEXPEDIDO,DERECHO_VOTO,ID_USUARIO_CREACION,ID_USUARIO_MOD,FECHA_CREACION,FECHA_MOD,NUM_CERTIFICADO)"
                + "values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setObject(1, getIdEmpresa(), Types.INTEGER);
        // If LoadMaxId hits an error it throws, and nothing is inserted.
        stmt.setObject(2, Integer.parseInt(LoadMaxId(conn)), Types.INTEGER);
        stmt.setObject(3, getIdSocio(), Types.INTEGER);
        stmt.setObject(4, getIdTipoAccion(), Types.INTEGER);
        stmt.setObject(5, GeneralTools.getDateToString(getFecha()), Types.VARCHAR);
        stmt.setObject(6, getNumeroInicialAcciones(), Types.INTEGER);
        stmt.setObject(7, getNumeroFinalAcciones(), Types.INTEGER);
        stmt.setObject(8, getAnotaciones(), Types.VARCHAR);
        stmt.setObject(9, getGravamenes(), Types.VARCHAR);
        stmt.setObject(10, getTituloExpedido(), Types.INTEGER);
        stmt.setObject(11, getTituloReexpedido(), Types.INTEGER);
        stmt.setObject(12, getDerechoVoto(), Types.VARCHAR);
        stmt.setObject(13, idUsuario, Types.VARCHAR);
        stmt.setObject(14, idUsuario, Types.VARCHAR);
        stmt.setObject(15, GeneralTools.getTimeStamp(conn), Types.VARCHAR);
        stmt.setObject(16, GeneralTools.getTimeStamp(conn), Types.VARCHAR);
        // getIdEmpresa() + "" turns the company into text, e.g. 5 becomes "5". LoadMaxCertificado
        // returns "0" when its query throws, and in that case certificate 0 is stored rather than
        // the insert failing.
        stmt.setObject(17, Integer.parseInt(LoadMaxCertificado(conn, getIdEmpresa() + "")), Types.INTEGER);
        stmt.execute();
        stmt.close();
    }

    private void updateOld(Connection conn,String idUsuario) throws Exception {
        String sql = "UPDATE aco_acciones_anotaciones SET "
                + "ID_SOCIO = ?,ID_TIPO_ACCION = ?,FECHA = ?,NUMERO_INICIAL_ACCIONES = ?,NUMERO_FINAL_ACCIONES = ?,ANOTACIONES = ?,GRAVAMENES = ?,TITULO_EXPEDIDO = ?,TITULO_REEXPEDIDO = ?,DERECHO_VOTO = ?,"
                + "ID_USUARIO_MOD = ?,FECHA_MOD = ? WHERE ID_EMPRESA = ?" + "AND ID_ANOTACION = ?";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setInt(14, getIdEmpresa());
        stmt.setInt(14, getIdAnotacion());
        stmt.setObject(2, getIdSocio(), Types.INTEGER);
        stmt.setObject(3, getIdTipoAccion(), Types.INTEGER);
        stmt.setObject(4, GeneralTools.getDateToString(getFecha()) ,Types.VARCHAR);
        stmt.setObject(5, getNumeroInicialAcciones(),Types.INTEGER);
        stmt.setObject(6, getNumeroFinalAcciones(), Types.INTEGER);
        stmt.setObject(7, getAnotaciones(), Types.VARCHAR);
        stmt.setObject(8, getGravamenes(), Types.VARCHAR);
        stmt.setObject(9, getTituloExpedido(), Types.INTEGER);
        stmt.setObject(10, getTituloReexpedido(), Types.INTEGER);
        stmt.setObject(11, getDerechoVoto(), Types.VARCHAR);
        stmt.setObject(12, idUsuario, Types.VARCHAR);
        stmt.setObject(13, GeneralTools.getTimeStamp(conn),Types.VARCHAR);
        stmt.execute();
        stmt.close();
    }
    
    /**
     * Changes only the annotation text, gravamenes, the two title numbers and the modification
     * user and time, matched on ID_ANOTACION alone. Company, partner, dates and share ranges keep
     * their stored values.
     */
    public void update(Connection conn, String idUsuario) throws Exception {
        String sql = "UPDATE aco_acciones_anotaciones SET "
                + "ANOTACIONES = ?,GRAVAMENES = ?,"
                + "ID_USUARIO_MOD = ?, FECHA_MOD = ?, TITULO_EXPEDIDO = ?,TITULO_REEXPEDIDO = ? "
                + "WHERE ID_ANOTACION = ?";
        PreparedStatement stmt = conn.prepareStatement(sql);
        // setInt unboxes the Integer, so a null idAnotacion throws a NullPointerException before
        // the statement runs.
        stmt.setInt(7, getIdAnotacion());
        stmt.setObject(1, getAnotaciones(), Types.VARCHAR);
        stmt.setObject(2, getGravamenes(), Types.VARCHAR);
        stmt.setObject(3, idUsuario, Types.VARCHAR);
        stmt.setObject(4, GeneralTools.getTimeStamp(conn), Types.VARCHAR);
        stmt.setObject(5, getTituloExpedido(), Types.INTEGER);
        stmt.setObject(6, getTituloReexpedido(), Types.INTEGER);
        stmt.execute();
        stmt.close();
    }

    /**
     * Marks the row with estado 'I' rather than removing it, so the row stays in the table with
     * all its other data. idAnotacion must be non-null for the unboxing in setInt.
     */
    public void anular(Connection conn) throws Exception {
        String sql = "update aco_acciones_anotaciones set estado = 'I' WHERE ID_ANOTACION = ?";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setInt(1, getIdAnotacion());
        stmt.execute();
        stmt.close();
    }

    /**
     * Removes the row whose ID_ANOTACION equals this bean's id. The company is not part of the
     * WHERE clause.
     */
    public void delete(Connection conn) throws Exception {
        String sql = "DELETE FROM aco_acciones_anotaciones WHERE " + "ID_ANOTACION = ?";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setInt(1, getIdEmpresa());
        stmt.setInt(1, getIdAnotacion());
        stmt.execute();
        stmt.close();
    }

    public void deleteAllChilds(Connection conn,String id) throws Exception {
    }
    
    /**
     * Returns the next id as text, computed as the table-wide maximum plus one. For example, a
     * stored maximum of 41 gives "42". Inside a transaction the read locks the rows until commit,
     * so a second user's save waits and takes the next id and certificate number. An error is
     * printed and thrown.
     */
    public String LoadMaxId(Connection conn) throws SQLException {
        // The statement is plain, not prepared, because the query takes no parameters.
        try {
            Statement stmt = conn.createStatement();
            String sql = "Select max(ID_ANOTACION) + 1 as max from aco_acciones_anotaciones FOR UPDATE";
            String MaxId = "";
            ResultSet rs = stmt.executeQuery(sql);
            // An aggregate query returns a single row, so the loop reads one value. If no row came
            // back, the initial empty string is kept.
            while (rs.next()) {
                MaxId = rs.getString("max");
            }
            // On an empty table MAX returns SQL NULL, and NULL + 1 is still NULL, so getString
            // gives null and the first id becomes "1".
            if (MaxId == null) {
                MaxId = "1";
            }
            // Covers the case where no row was read at all. The result is again "1".
            if (MaxId.equals("")) {
                MaxId = "1";
            }
            rs.close();
            stmt.close();
            return MaxId;

        } catch (Exception e) {
            System.out.println(e);
            throw e;
        }
    }

    /**
     * Numbers certificates per company rather than table-wide. For example, a company holding
     * certificates 3 and 7 gets "8", and a company with no rows gets "1". Unlike LoadMaxId, this
     * query has no FOR UPDATE, and errors are printed and swallowed instead of thrown.
     */
    public String LoadMaxCertificado(Connection conn, String empresa) {
        try {
            // The inner query narrows the rows to one company, and the outer query takes max plus
            // one over them. Many SQL dialects require a derived table to have an alias, hence AS
            // ANOTACION.
            String sql = "Select max(NUM_CERTIFICADO) + 1 as max from (SELECT NUM_CERTIFICADO FROM aco_acciones_anotaciones WHERE ID_EMPRESA=?) AS ANOTACION";
            PreparedStatement stmt = conn.prepareStatement(sql);
            // The company is bound as text, so the value from insert's string conversion is passed
            // as is.
            stmt.setString(1, empresa);
            String MaxId = "";
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                MaxId = rs.getString("max");
            }
            // NULL from MAX over zero rows becomes the first certificate, "1".
            if (MaxId == null) {
                MaxId = "1";
            }
            if (MaxId.equals("")) {
                MaxId = "1";
            }
            rs.close();
            stmt.close();
            return MaxId;

        } catch (Exception e) {
            System.out.println(e);
        }
        // Reached only after an exception is caught, so "0" tells the caller that the lookup
        // failed, not that a company has certificate zero.
        return "0";
    }

    /**
     * Carries a value for callers only, since insert neither reads nor updates this field.
     */
    public void setNumeroCertificado(Integer numeroCertificado) {
        this.numeroCertificado = numeroCertificado;
    }

    public Integer getNumeroCertificado() {
        return this.numeroCertificado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getEstado() {
        return estado;
    }
}
