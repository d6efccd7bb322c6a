/*
 * Holds the day, month, hour and minute of a GPS sync as four plain ints, each 0 until set. The
 * setters accept any int without a range check, so a month of 13 or a minute of 75 is stored as
 * given.
 */
package jalrorio.memoble.Model;

import java.io.Serializable;

public class ModelUltimaSincronizzazioneGps  implements Serializable {

    private int giornoSincro;
    private int meseSincro;
    private int oraSincro;
    private int minutiSincro;

    public void setOraSincro(int oraSincro) { this.oraSincro = oraSincro; }

    public void setMinutiSincro(int minutiSincro) {
        this.minutiSincro = minutiSincro;
    }

    public void setGiornoSincro(int giornoSincro) {
        this.giornoSincro = giornoSincro;
    }

    public void setMeseSincro(int meseSincro){ this.meseSincro = meseSincro; }


    public int getOraSincro(){ return oraSincro; }

    public int getMinutiSincro() { return minutiSincro; }

    public int getGiornoSincro() { return giornoSincro; }

    public int getMeseSincro() { return meseSincro; }

}
