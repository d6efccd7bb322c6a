package jalrorio.memoble.Model;

/**
 * One row of a settings list: a title, which callers also use to tell the rows apart, and a
 * description.
 */
public class RigaImpostazioni {
    private String titolo;
    private String descrizione;

    /**
     * The title is the key, so two rows with the same title cannot be told apart.
     */
    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}
