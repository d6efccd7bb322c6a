/*
 * Describes a device's capabilities as a serializable bean: channel count, memory size, a numeric
 * type, six feature flags and a cache flag. Every flag starts false and every number 0 until its
 * setter runs. No setter checks its value or keeps the flags consistent with each other, so a
 * device can be marked both AST and DW at once.
 */
package jalrorio.memoble.Model;

import java.io.Serializable;

public class ModelTipoDispositivo implements Serializable{
    private int numCanali;
    private boolean isBLE = false;
    private boolean isNFC = false;
    private boolean isAST = false;
    private boolean isY = false;
    private boolean isDW = false;
    private boolean isGPS = false;
    private int memSize;
    /**
     * Stored as given, with no link to ModelMemo's type code in this class.
     */
    private int tipo;
    /**
     * False until setDatiInCache(true) is called.
     */
    private boolean DatiInCache = false;
    public boolean hasDatiInCache() {
        return this.DatiInCache;
    }
    public void setDatiInCache(boolean datiInCache) {
        this.DatiInCache = datiInCache;
    }
    public int getNumCanali() {
        return numCanali;
    }

    public void setNumCanali(int numCanali) {
        this.numCanali = numCanali;
    }

    public boolean isBLE() {
        return isBLE;
    }

    public void setBLE(boolean BLE) {
        isBLE = BLE;
    }

    public boolean isNFC() {
        return isNFC;
    }

    public void setNFC(boolean NFC) {
        isNFC = NFC;
    }

    public boolean isAST() {
        return isAST;
    }

    public void setAST(boolean AST) {
        isAST = AST;
    }

    public boolean isY() {
        return isY;
    }

    public void setY(boolean y) {
        isY = y;
    }

    public boolean isDW() {
        return isDW;
    }

    public void setDW(boolean DW) {
        isDW = DW;
    }

    public boolean isGPS() {
        return isGPS;
    }

    public void setGPS(boolean GPS) {
        isGPS = GPS;
    }

    public int getMemSize() {
        return memSize;
    }

    public void setMemSize(int memSize) {
        this.memSize = memSize;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
