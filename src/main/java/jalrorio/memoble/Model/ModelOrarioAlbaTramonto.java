package jalrorio.memoble.Model;

import java.io.Serializable;

/**
 * Sunrise or sunset time as reported by the device. A value of 64 means the device has not
 * computed the time yet.
 */
public class ModelOrarioAlbaTramonto implements Serializable {
    private int ore;
    private int minuti;

    /**
     * Test for the 64 marker before formatting; 64 is outside both 0-23 and 0-59.
     */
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
}
