package BeansRepository;

/**
 * An id and its description for a combo box: the combo shows the description, and two items are
 * equal when their ids are equal, so setSelectedItem can pick a loaded item by id.
 */
public class beansGenericoString {

    private String id;
    private String descripcion;

    public beansGenericoString(String id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    @Override
    public boolean equals(Object b) {
        return b instanceof beansGenericoString && ((beansGenericoString) b).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
