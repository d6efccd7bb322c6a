package jalrorio.memoble.Model;

/**
 * One row of a choice dialog: the label shown, the device bit code of the option and whether the
 * row is chosen (1) or not (0, the default).
 */
public class RigaScelte {
    private String descrizione;
    /**
     * Kept as text; nothing here parses it as a number.
     */
    private String rappresentazioneBit;
    /**
     * An int rather than a boolean. The shown code uses only 0 and 1, but the setter accepts any
     * value.
     */
    private int selezionato = 0;

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getRappresentazioneBit() {
        return rappresentazioneBit;
    }

    public void setRappresentazioneBit(String rappresentazioneBit) {
        this.rappresentazioneBit = rappresentazioneBit;
    }

    public int getSelezionato() {
        return selezionato;
    }

    public void setSelezionato(int selezionato) {
        this.selezionato = selezionato;
    }
}
