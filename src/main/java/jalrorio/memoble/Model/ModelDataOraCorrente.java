package jalrorio.memoble.Model;

import java.io.Serializable;

/**
 * Date and time of the device clock. mese is 1 to 12 and anno is the year minus 2000.
 */
public class ModelDataOraCorrente implements Serializable {
    private int giorno;
    private int mese;
    /**
     * Holds 24 for 2024; getAnno() + 2000 gives the full year back.
     */
    private int anno;
    private int ore;
    private int minuti;
    private int secondi;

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

    public int getOre() {
        return ore;
    }

    public void setOre(int ore) {
        this.ore = ore;
    }

    public int getMinuti() {
        return minuti;
    }

    public void setMinuti(int minuti) {
        this.minuti = minuti;
    }

    public int getSecondi() {
        return secondi;
    }

    public void setSecondi(int secondi) {
        this.secondi = secondi;
    }

    /**
     * The 6 bytes of registers 0x0140-0x0142, in the order the device reports them: seconds,
     * minutes, hours, day, month (1-12), year minus 2000, as spaced uppercase hex, e.g.
     * "1E 07 0E 05 03 18". The same text is stored as DatiSalvati of type 40.
     */
    public String generaMessaggioScrittura() {
        // Plain binary, not BCD: 30 seconds give "1E", not "30". Each field must be 0-255, since
        // more than two digits would break the six-byte layout.
        return String.format("%02X", secondi) + " " +
                String.format("%02X", minuti) + " " +
                String.format("%02X", ore) + " " +
                String.format("%02X", giorno) + " " +
                String.format("%02X", mese) + " " +
                String.format("%02X", anno);
    }
}
