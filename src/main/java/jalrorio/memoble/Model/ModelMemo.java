/*
 * Holds the state of one memo device as a serializable bean: names and addresses, a numeric type
 * code with its enum form, timestamps, and references to sub-models for firmware, battery,
 * channels, clock, programs, relay hours, sunrise and sunset times for two channels, and device
 * type. Most members are plain getters and setters that store and return references without
 * copying, so callers sharing a sub-model or the program list see each other's changes.
 * setTipoMemo is the only place the enum is set, so it must run before getTipo or
 * getCodiceDispositivo can give a value.
 */
package jalrorio.memoble.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ModelMemo implements Serializable {
    private String nomeMemo;
    private String addressMemo;
    /**
     * Both sync fields use the same four-int type, and this class does not limit which of day,
     * month, hour or minute a caller fills in on either one.
     */
    private ModelUltimaSincronizzazioneGps giornoMeseUltimaSincronizzazioneGps;
    private ModelUltimaSincronizzazioneGps oreMinutiUltimaSincronizzazioneGps;
    /**
     * Raw code exactly as passed to setTipoMemo, kept even when the code has no enum match.
     */
    private Integer tipoMemo;
    /**
     * Enum form of tipoMemo, written only by setTipoMemo; it stays null until a code from 1 to 30
     * is set.
     */
    private tipoMemoEnum tipoMemoString;
    private String addressVirtuale;
    private String aliasMemo;
    private  Date dataInserimento;
    private  Date dataModifica;
    private ModelFirmware firmware;
    private ModelBatteria batteria;
    private ModelConfigurazioneStatoCanale configurazioneStatoCanale;
    private ModelDataOraCorrente dataOraCorrente;
    private ModelDatiParametrizzazioneOrologio parametrizzazioneOrologio;
    /**
     * Both save counters start at 0 and are stored and returned with no checks.
     */
    private int datiDaSalvare = 0;
    private int datiDaSalvarePosizioneEDate = 0;
    /**
     * Boxed, so the setter can store null; generaMessaggioScritturaSincronismoComandoAbilitazione
     * treats null the same as false.
     */
    private Boolean isSyncEnabled = false;
    /**
     * Starts null, because no list is created here; getElenco_programmi returns null until a list
     * is set.
     */
    private ArrayList<ModelProgramma> elenco_programmi;
    private ModelOreFunzionamentoRele oreFunzionamentoRele;
    /**
     * The plain pair and the Ch2 pair are four independent references; setting one never changes
     * the others.
     */
    private ModelOrarioAlbaTramonto orarioAlba;
    private ModelOrarioAlbaTramonto orarioTramonto;
    private ModelOrarioAlbaTramonto orarioAlbaCh2;
    private ModelOrarioAlbaTramonto orarioTramontoCh2;
    private ModelTipoDispositivo tipoDispositivo;

    public ModelOrarioAlbaTramonto getOrarioAlba() {
        return orarioAlba;
    }

    public void setOrarioAlba(ModelOrarioAlbaTramonto orarioAlba) {
        this.orarioAlba = orarioAlba;
    }

    public ModelOrarioAlbaTramonto getOrarioTramonto() {
        return orarioTramonto;
    }

    public void setOrarioTramonto(ModelOrarioAlbaTramonto orarioTramonto) {
        this.orarioTramonto = orarioTramonto;
    }

    public ModelOrarioAlbaTramonto getOrarioAlbaCh2() {
        return orarioAlbaCh2;
    }

    public void setOrarioAlbaCh2(ModelOrarioAlbaTramonto orarioAlbaCh2) {
        this.orarioAlbaCh2 = orarioAlbaCh2;
    }

    public ModelOrarioAlbaTramonto getOrarioTramontoCh2() {
        return orarioTramontoCh2;
    }

    public void setOrarioTramontoCh2(ModelOrarioAlbaTramonto orarioTramontoCh2) {
        this.orarioTramontoCh2 = orarioTramontoCh2;
    }

    /**
     * Null becomes an empty string, so callers can compare or display it without a null check,
     * unlike getNomeMemo and getAddressMemo, which return null as it is.
     */
    public String getAddressVirtuale() {
        return addressVirtuale == null ? "" : addressVirtuale;
    }

    public void setAddressVirtuale(String addressVirtuale) {
        this.addressVirtuale = addressVirtuale;
    }

    /**
     * Same null-to-empty rule as getAddressVirtuale.
     */
    public String getAliasMemo() {
        return aliasMemo == null ? "" : aliasMemo;
    }

    public void setAliasMemo(String aliasMemo) {
        this.aliasMemo = aliasMemo;
    }

    public int getDatiDaSalvare() {
        return datiDaSalvare;
    }

    public void setDatiDaSalvare(int datiDaSalvare) {
        this.datiDaSalvare = datiDaSalvare;
    }

    public String getNomeMemo() {
        return nomeMemo;
    }

    public void setNomeMemo(String nomeMemo) {
        this.nomeMemo = nomeMemo;
    }

    public String getAddressMemo() {
        return addressMemo;
    }

    public void setAddressMemo(String addressMemo) {
        this.addressMemo = addressMemo;
    }

    public ModelUltimaSincronizzazioneGps getGiornoMeseUltimaSincronizzazioneGPS() {
        return giornoMeseUltimaSincronizzazioneGps;
    }

    public void setGiornoMeseUltimaSincronizzazioneGPS(ModelUltimaSincronizzazioneGps giornoMeseUltimaSincronizzazioneGps) {
        this.giornoMeseUltimaSincronizzazioneGps = giornoMeseUltimaSincronizzazioneGps;
    }

    public ModelUltimaSincronizzazioneGps getOreMinutiUltimaSincronizzazioneGPS() {
        return oreMinutiUltimaSincronizzazioneGps;
    }

    public void setOreMinutiUltimaSincronizzazioneGPS(ModelUltimaSincronizzazioneGps oreMinutiUltimaSincronizzazioneGps) {
        this.oreMinutiUltimaSincronizzazioneGps = oreMinutiUltimaSincronizzazioneGps;
    }

    /**
     * Constants are declared in an order that differs from the numeric codes; code 25 maps to
     * AST1_virtuale while AST1 is declared first. The code-to-type link lives only in setTipoMemo,
     * so an ordinal must not stand in for the code.
     */
    public enum tipoMemoEnum {
        BT1,
        BT2,
        BT1_virtuale,
        BT2_virtuale,
        BTY1_virtuale,
        BTY2_virtuale,
        BTY1,
        BTY2,
        BT1GPS_virtuale,
        BT1GPS,
        BT2GPS_virtuale,
        BT2GPS,
        BTY1GPS_virtuale,
        BTY1GPS,
        BTY2GPS_virtuale,
        BTY2GPS,
        DW_virtuale,
        DW,
        DW2_virtuale,
        DW2,
        Y_virtuale,
        Y,
        Y2,
        Y2_virtuale,
        AST1,
        AST1_virtuale,
        AST2,
        AST2_virtuale,
        BT_RF,
        BT_RF_virtuale
    }
    /**
     * Maps each code from 1 to 30 to one constant; for example setTipoMemo(18) sets DW. Any other
     * code still updates tipoMemo but matches no case, so tipoMemoString keeps its previous value,
     * or stays null on a fresh object, and the two fields can then disagree.
     */
    public void setTipoMemo(int tipo) {
        this.tipoMemo = tipo;
        switch (tipo) {
            case 1:
                tipoMemoString = tipoMemoEnum.BT1;
                break;
            case 2:
                tipoMemoString = tipoMemoEnum.BT2;
                break;
            case 3:
                tipoMemoString = tipoMemoEnum.BT1_virtuale;
                break;
            case 4:
                tipoMemoString = tipoMemoEnum.BT2_virtuale;
                break;
            case 5:
                tipoMemoString = tipoMemoEnum.BTY1_virtuale;
                break;
            case 6:
                tipoMemoString = tipoMemoEnum.BTY2_virtuale;
                break;
            case 7:
                tipoMemoString = tipoMemoEnum.BTY1;
                break;
            case 8:
                tipoMemoString = tipoMemoEnum.BTY2;
                break;
            case 9:
                tipoMemoString = tipoMemoEnum.BT1GPS_virtuale;
                break;
            case 10:
                tipoMemoString = tipoMemoEnum.BT1GPS;
                break;
            case 11:
                tipoMemoString = tipoMemoEnum.BT2GPS_virtuale;
                break;
            case 12:
                tipoMemoString = tipoMemoEnum.BT2GPS;
                break;
            case 13:
                tipoMemoString = tipoMemoEnum.BTY1GPS_virtuale;
                break;
            case 14:
                tipoMemoString = tipoMemoEnum.BTY1GPS;
                break;
            case 15:
                tipoMemoString = tipoMemoEnum.BTY2GPS_virtuale;
                break;
            case 16:
                tipoMemoString = tipoMemoEnum.BTY2GPS;
                break;
            case 17:
                tipoMemoString = tipoMemoEnum.DW_virtuale;
                break;
            case 18:
                tipoMemoString = tipoMemoEnum.DW;
                break;
            case 19:
                tipoMemoString = tipoMemoEnum.DW2_virtuale;
                break;
            case 20:
                tipoMemoString = tipoMemoEnum.DW2;
                break;
            case 21:
                tipoMemoString = tipoMemoEnum.Y_virtuale;
                break;
            case 22:
                tipoMemoString = tipoMemoEnum.Y;
                break;
            case 23:
                tipoMemoString = tipoMemoEnum.Y2_virtuale;
                break;
            case 24:
                tipoMemoString = tipoMemoEnum.Y2;
                break;
            case 25:
                tipoMemoString = tipoMemoEnum.AST1_virtuale;
                break;
            case 26:
                tipoMemoString = tipoMemoEnum.AST1;
                break;
            case 27:
                tipoMemoString = tipoMemoEnum.AST2_virtuale;
                break;
            case 28:
                tipoMemoString = tipoMemoEnum.AST2;
                break;
            case 29:
                tipoMemoString = tipoMemoEnum.BT_RF_virtuale;
                break;
            case 30:
                tipoMemoString = tipoMemoEnum.BT_RF;
                break;
        }

    }
    /**
     * Returns the enum from the last matched setTipoMemo code, or null if no code has matched yet.
     */
    public tipoMemoEnum getTipo() {
        return tipoMemoString;
    }
    /**
     * Returns the stored Date object itself, so changing it changes this memo's insertion date
     * too.
     */
    public Date getDataInserimento() {
        return dataInserimento;
    }
    public void setDataInserimento(Date dataInserimento){
        this.dataInserimento = dataInserimento;
    }

    /**
     * Same shared-reference rule as getDataInserimento.
     */
    public Date getDataModifica() {
        return dataModifica;
    }

    public void setDataModifica(Date dataModifica) {
        this.dataModifica = dataModifica;
    }

    public ModelFirmware getFirmware() {
        return firmware;
    }

    public void setFirmware(ModelFirmware firmware) {
        this.firmware = firmware;
    }

    public ModelBatteria getBatteria() {
        return batteria;
    }

    public void setBatteria(ModelBatteria batteria) {
        this.batteria = batteria;
    }

    public ModelConfigurazioneStatoCanale getConfigurazioneStatoCanale() {
        return configurazioneStatoCanale;
    }

    public void setConfigurazioneStatoCanale(ModelConfigurazioneStatoCanale configurazioneStatoCanale) {
        this.configurazioneStatoCanale = configurazioneStatoCanale;
    }

    public ModelDataOraCorrente getDataOraCorrente() {
        return dataOraCorrente;
    }

    public void setDataOraCorrente(ModelDataOraCorrente dataOraCorrente) {
        this.dataOraCorrente = dataOraCorrente;
    }

    public ModelDatiParametrizzazioneOrologio getParametrizzazioneOrologio() {
        return parametrizzazioneOrologio;
    }

    public void setParametrizzazioneOrologio(ModelDatiParametrizzazioneOrologio parametrizzazioneOrologio) {
        this.parametrizzazioneOrologio = parametrizzazioneOrologio;
    }

    public int getDatiDaSalvarePosizioneEDate() {
        return datiDaSalvarePosizioneEDate;
    }

    public void setDatiDaSalvarePosizioneEDate(int datiDaSalvarePosizioneEDate) {
        this.datiDaSalvarePosizioneEDate = datiDaSalvarePosizioneEDate;
    }

    public ModelOreFunzionamentoRele getOreFunzionamentoRele() {
        return oreFunzionamentoRele;
    }

    public void setOreFunzionamentoRele(ModelOreFunzionamentoRele oreFunzionamentoRele) {
        this.oreFunzionamentoRele = oreFunzionamentoRele;
    }

    public ModelTipoDispositivo getTipoDispositivo() {
        return tipoDispositivo;
    }

    public void setTipoDispositivo(ModelTipoDispositivo tipoDispositivo) {
        this.tipoDispositivo = tipoDispositivo;
    }

    /**
     * Returns the stored list itself, so adding or removing programs through it changes this
     * memo's list.
     */
    public ArrayList<ModelProgramma> getElenco_programmi() {
        return elenco_programmi;
    }

    public void setElenco_programmi(ArrayList<ModelProgramma> elenco_programmi) {
        this.elenco_programmi = elenco_programmi;
    }

    /**
     * May return null if null was set, so unboxing the result directly can throw
     * NullPointerException.
     */
    public Boolean getIsSyncEnabled() {
        return isSyncEnabled;
    }

    public void setIsSyncEnabled(Boolean isSyncEnabled) {
        this.isSyncEnabled = isSyncEnabled;
    }

    /**
     * Only a non-null true gives "00 01"; false and null both give "00 00". The null check comes
     * first because unboxing a null Boolean would throw.
     */
    public String generaMessaggioScritturaSincronismoComandoAbilitazione(){
        if(isSyncEnabled != null && isSyncEnabled){
            return "00 01";
        }else{
            return "00 00";
        }
    }

    /**
     * Only the six virtual DW, DW2, Y, Y2, AST1 and AST2 types have a product code. The loaders
     * type every DW, DW2 and AST2 memo, virtual ones included, by its name as the plain type, and
     * those give the name prefix that the NFC check compares with the part of a tag's name before
     * "-". All others give an empty string. The switch throws NullPointerException when getTipo()
     * is null, so setTipoMemo must have set a mapped type first.
     */
    public String getCodiceDispositivo(){
        // For example, a memo set with code 18 (DW) returns "GWD6782", code 17 (DW_virtuale)
        // returns "VE339800", and code 1 (BT1) reaches default and returns an empty string.
        switch (getTipo()) {
            case DW_virtuale:
                return  "VE339800";
            case DW2_virtuale:
                return "VE341400";
            case Y_virtuale:
                return "VE340600";
            case Y2_virtuale:
                return "VE342200";
            case AST1_virtuale:
                return "VE344800";
            case AST2_virtuale:
                return "VE343000";
            case DW:
                return "GWD6782";
            case DW2:
                return "GWD6783";
            case AST2:
                return "GWD6786";
            default:
                return "";
        }
    }
}
