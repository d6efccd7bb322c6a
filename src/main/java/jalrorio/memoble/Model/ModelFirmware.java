package jalrorio.memoble.Model;

import java.io.Serializable;

/**
 * Firmware code and release date, as read from registers 0x0000-0x0002.
 */
public class ModelFirmware implements Serializable {
    /**
     * Stored as the raw number; only getCodice formats it.
     */
    private int codice;
    private int giorno;
    private int mese;
    private int anno;

    /**
     * The code as four uppercase hex digits, e.g. "01A3". It is a String because callers hand it
     * to TextView.setText.
     */
    public String getCodice() {
        // Values up to 0xFFFF give exactly four digits. Larger ones give more, and a negative code
        // gives eight.
        return String.format("%04X", codice);
    }

    public void setCodice(int codice) {
        this.codice = codice;
    }

    public int getGiorno() {
        return giorno;
    }

    public void setGiorno(int giorno) {
        this.giorno = giorno;
    }

    public int getMese() {
        return mese;
    }

    public void setMese(int mese) {
        this.mese = mese;
    }

    public int getAnno() {
        return anno;
    }

    public void setAnno(int anno) {
        this.anno = anno;
    }
}
