/*
 * Holds eight integer relay hour counters and a cache flag, with two merge methods that fill it in
 * from other instances. mergep2 copies counters 4 to 6 and mergep3 copies 7 and 8 into this
 * object, so one object can gather values read in separate parts.
 */
package jalrorio.memoble.Model;

import java.io.Serializable;

public class ModelOreFunzionamentoRele implements Serializable {
    private int ore1;
    private int ore2;
    private int ore3;
    private int ore4;
    private int ore5;
    private int ore6;
    private int ore7;
    private int ore8;
    /**
     * False until setDatiInCache(true) is called; nothing else in the class changes it.
     */
    private boolean DatiInCache = false;
    public boolean hasDatiInCache() {
        return this.DatiInCache;
    }
    public void setDatiInCache(boolean datiInCache) {
        this.DatiInCache = datiInCache;
    }
    public int getOre2() {
        return ore2;
    }
    public void setOre2(int ore2) {
        this.ore2 = ore2;
    }
    public int getOre1() {
        return ore1;
    }
    public void setOre1(int ore1) {
        this.ore1 = ore1;
    }
    public int getOre3() {
        return ore3;
    }
    public int getOre4() {
        return ore4;
    }
    public int getOre5() { return ore5; }
    public int getOre6() {
        return ore6;
    }
    public int getOre7() {
        return ore7;
    }
    public int getOre8() {
        return ore8;
    }
    public void setOre3(int ore3) {
        this.ore3 = ore3;
    }
    public void setOre4(int ore4) {
        this.ore4 = ore4;
    }
    public void setOre5(int ore5) {
        this.ore5 = ore5;
    }
    public void setOre6(int ore6) {
        this.ore6 = ore6;
    }
    public void setOre7(int ore7) {
        this.ore7 = ore7;
    }
    public void setOre8(int ore8) {
        this.ore8 = ore8;
    }
    /**
     * Uses only ore1, as lowercase hex with no padding or prefix: 10 gives "a", 255 gives "ff",
     * and -1 gives "ffffffff" (its 32-bit two's complement).
     */
    public String generaMessaggioScrittura() {
        var msg = Integer.toHexString(ore1);

        return msg;
    }
    /**
     * Overwrites ore4 to ore6 with rele's values and returns this for chaining; ore1 to ore3,
     * ore7, ore8 and the cache flag keep their values. A null rele throws NullPointerException.
     */
    public ModelOreFunzionamentoRele mergep2(ModelOreFunzionamentoRele rele){
        this.ore4 = rele.ore4;
        this.ore5 = rele.ore5;
        this.ore6 = rele.ore6;

        return this;
    }
    /**
     * Like mergep2 but for ore7 and ore8 only.
     */
    public ModelOreFunzionamentoRele mergep3(ModelOreFunzionamentoRele rele){
        this.ore7 = rele.ore7;
        this.ore8 = rele.ore8;

        return this;
    }
}
