package Beans;

import java.util.Objects;

/**
 * Bean for one row of aco_acciones_tipo_acciones, as offered in a combo box. Two beans are equal
 * when their idTipoAcciones values are equal; the combo shows TIPO.
 */
public class beanAcoAccionesTipoAcciones {

    private Integer idTipoAcciones = null;
    private String tipo = null;
    private String voto = "";
    private boolean editable = false;

    public beanAcoAccionesTipoAcciones() {
    }

    /**
     * An empty id gives the placeholder item, which shows descripcion, has no vote code and is
     * not editable.
     */
    public beanAcoAccionesTipoAcciones(String id, String descripcion) {
        this.idTipoAcciones = id.equals("") ? null : Integer.valueOf(id);
        this.tipo = descripcion;
    }

    public void setIdTipoAcciones(Integer idTipoAcciones) {
        this.idTipoAcciones = idTipoAcciones;
    }

    public Integer getIdTipoAcciones() {
        return idTipoAcciones;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setVoto(String voto) {
        this.voto = voto;
    }

    public String getVoto() {
        return voto;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean equals(Object b) {
        return b instanceof beanAcoAccionesTipoAcciones
                && Objects.equals(((beanAcoAccionesTipoAcciones) b).getIdTipoAcciones(), getIdTipoAcciones());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(idTipoAcciones);
    }

    @Override
    public String toString() {
        return tipo;
    }
}
