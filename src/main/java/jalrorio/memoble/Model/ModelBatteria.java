package jalrorio.memoble.Model;

import java.io.Serializable;

/**
 * Battery state: the voltage in tenths of a volt and the two warning flags.
 */
public class ModelBatteria implements Serializable {
    /**
     * Volts times ten, e.g. 37 for 3.7 V.
     */
    private int tensioneDecimiVolt;
    private boolean batteriaScarica;
    private boolean batteriaProblemi;

    /**
     * The voltage in volts with one decimal, e.g. 30 tenths give "3.0".
     */
    public String getTensioneBatteria() {
        // Integer division and remainder, so 125 gives "12.5".
        return (tensioneDecimiVolt / 10) + "." + (tensioneDecimiVolt % 10);
    }

    /**
     * Takes tenths of a volt, not volts.
     */
    public void setTensioneBatteria(int tensioneDecimiVolt) {
        this.tensioneDecimiVolt = tensioneDecimiVolt;
    }

    public boolean isBatteriaScarica() {
        return batteriaScarica;
    }

    public void setBatteriaScarica(boolean batteriaScarica) {
        this.batteriaScarica = batteriaScarica;
    }

    public boolean isBatteriaProblemi() {
        return batteriaProblemi;
    }

    public void setBatteriaProblemi(boolean batteriaProblemi) {
        this.batteriaProblemi = batteriaProblemi;
    }
}
