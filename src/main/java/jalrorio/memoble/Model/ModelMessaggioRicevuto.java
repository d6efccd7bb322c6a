package jalrorio.memoble.Model;

/**
 * One reply received from the device, waiting to be stored: tipo is the TipoMessaggio column and
 * messaggio the Messaggio column. indice is only the order of arrival.
 */
public class ModelMessaggioRicevuto {
    /**
     * Unlike the other models it is not Serializable, so it cannot travel in an Intent extra.
     */
    private int indice;
    /**
     * Written as TipoMessaggio, e.g. 40 for the date and time row.
     */
    private int tipo;
    private String messaggio;

    public void setIndice(int indice) {
        this.indice = indice;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getMessaggio() {
        return messaggio;
    }

    public void setMessaggio(String messaggio) {
        this.messaggio = messaggio;
    }
}
