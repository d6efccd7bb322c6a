/*
 * Holds one program record and renders it two ways: as localized labels for its numeric codes, and
 * as a hex message built by generaMessaggioScrittura. Most members are plain accessors. The
 * day-of-week masks are strings of binary digits that the encode and decode pair rotate by a
 * position given in binary. generaMessaggioScrittura reads the fields at call time and changes
 * none of them, so every field the chosen programma and tipoProgramma use must be set first, with
 * each day string non-null and made only of 0 and 1. All label methods read the static
 * ParseApplication.resources, which must be ready before any of them runs.
 */
package jalrorio.memoble.Model;

import java.io.Serializable;

import jalrorio.memoble.ParseApplication;
import jalrorio.memoble.R;
import jalrorio.memoble.Util.Util;

/**
 * Serializable lets instances go through Java serialization. Cloneable is what lets clone() call
 * Object.clone without throwing CloneNotSupportedException.
 */
public class ModelProgramma implements Serializable,Cloneable {
    /**
     * The FINE fields and the INIZIO fields below each form one 32-bit date block on the date
     * paths of generaMessaggioScrittura. The order is year in 7 bits, month in 4, the day string
     * as is, the TipoData code in 3, hours in 5 and minutes in 6. That adds up to 32 only when the
     * day string has 7 characters.
     */
    private int OnOffFINEAnno;
    private int OnOffFINEMese;
    /**
     * Kept as literal binary digits and pasted unchanged into the bit string. A null value would
     * be added as the text "null", which Integer.parseInt with radix 2 rejects.
     */
    private String OnOffFINEGiorno;
    private int TipoDataFINE;
    private int OnOffFINEOre;
    private int OnOffFINEMinuti;

    /**
     * Packed exactly like the FINE fields. On the annual astro path, however, OnOffINIZIOAnno and
     * both month fields go into the fourth group, and the INIZIO day string starts the sunset
     * group.
     */
    private int OnOffINIZIOAnno;
    private int OnOffINIZIOMese;
    private String OnOffINIZIOGiorno;
    private int TipoDataINIZIO;
    private int OnOffINIZIOOre;
    private int OnOffINIZIOMinuti;
    /**
     * An int used as a flag. The header writes it as decimal text, so the header stays a 16-digit
     * binary string only for 0 or 1. On programma 0 it also chooses between the annual layout (1)
     * and the weekly layout (0).
     */
    private int isAnnualeAstro;
    /**
     * Written in 6 bits behind ten zero bits, so it becomes the second byte of a two-byte pulse
     * group.
     */
    private int secondiImpulsoOn;

    public int getCreatodaapp() {
        return creatodaapp;
    }

    public void setCreatodaapp(int creatodaapp) {
        this.creatodaapp = creatodaapp;
    }

    private int creatodaapp;
    public int getSincronizzato() {
        return sincronizzato;
    }

    public void setSincronizzato(int sincronizzato) {
        this.sincronizzato = sincronizzato;
    }

    private int sincronizzato;

    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    private int stato;
    public String getDatiDaSalvare() {
        return datiDaSalvare;
    }

    public void setDatiDaSalvare(String datiDaSalvare) {
        this.datiDaSalvare = datiDaSalvare;
    }

    private String datiDaSalvare;

    public int getIdMessaggio() {
        return idMessaggio;
    }

    public void setIdMessaggio(int idMessaggio) {
        this.idMessaggio = idMessaggio;
    }

    private int idMessaggio;

    public void setNomeProgramma(String nomeProgramma) {
        this.nomeProgramma = nomeProgramma;
    }

    public String getNomeProgramma() {
        return nomeProgramma;
    }

    private String nomeProgramma;

    public int getTipoMessaggio() {
        return tipoMessaggio;
    }

    public void setTipoMessaggio(int tipoMessaggio) {
        this.tipoMessaggio = tipoMessaggio;
    }

    private int tipoMessaggio;

    public boolean isProgrammaVuoto() {
        return programmaVuoto;
    }

    public void setProgrammaVuoto(boolean programmaVuoto) {
        this.programmaVuoto = programmaVuoto;
    }

    /**
     * When true, generaMessaggioScrittura ignores every other field and emits the fixed
     * empty-record message.
     */
    private boolean programmaVuoto = false;

    public void setAnnualeAstro(int isAnnualeAstro) {
        this.isAnnualeAstro = isAnnualeAstro;
    }

    /**
     * Returns the raw int rather than a boolean. Callers in this class compare it with 1.
     */
    public int isAnnualeAstro(){
        return isAnnualeAstro;
    }
    public int getOrarioAstro() {
        return OrarioAstro;
    }

    public void setOrarioAstro(int orarioAstro) {
        OrarioAstro = orarioAstro;
    }

    private int OrarioAstro;
    public int getOffDopoTramontoOre() {
        return OffDopoTramontoOre;
    }

    public void setOffDopoTramontoOre(int offDopoTramontoOre) {
        OffDopoTramontoOre = offDopoTramontoOre;
    }

    public int getOffDopoTramontoMinuti() {
        return OffDopoTramontoMinuti;
    }

    public void setOffDopoTramontoMinuti(int offDopoTramontoMinuti) {
        OffDopoTramontoMinuti = offDopoTramontoMinuti;
    }

    /**
     * On the astro paths these go into the sunset group as hours in 5 bits and minutes in 6. They
     * are used only for the time-based tipoProgramma codes.
     */
    private int OffDopoTramontoOre;
    private int OffDopoTramontoMinuti;

    public int getSecondiImpulsoOff() {
        return secondiImpulsoOff;
    }

    public void setSecondiImpulsoOff(int secondiImpulsoOff) {
        this.secondiImpulsoOff = secondiImpulsoOff;
    }

    private int secondiImpulsoOff;
    private int tipoVacanza;
    /**
     * Seven-digit masks used only on programma 0. Their getters replace null or empty with seven
     * zeros, so the packed first group keeps its width.
     */
    private String giornoSettimanaAlba;
    private String giornoSettimanaTramonto;
    /**
     * Hours and minutes for the sunrise group on the astro paths. They are written as 5 and 6
     * bits, the same as the sunset offset.
     */
    private int OnPrimaAlbaOre;
    private int OnPrimaAlbaMinuti ;
    /**
     * Pulse lengths in seconds, used instead of the hour and minute fields for the astro
     * tipoProgramma codes that are not in the time-based list.
     */
    private int OnImpulsoAlbaSecondi;
    private int OnImpulsoTramontoSecondi;

    public int getOnOffFINEAnno() {
        return OnOffFINEAnno;
    }

    public void setOnOffFINEAnno(int onOffFINEAnno) {
        OnOffFINEAnno = onOffFINEAnno;
    }

    public int getOnOffFINEMese() {
        return OnOffFINEMese;
    }

    public void setOnOffFINEMese(int onOffFINEMese) {
        OnOffFINEMese = onOffFINEMese;
    }

    public String getOnOffFINEGiorno() {
        return OnOffFINEGiorno;
    }

    /**
     * Rotates the stored FINE day string left by the binary posizione through
     * decodeWeekForChosenDayOne. Unlike the sunrise and sunset variants there is no default here,
     * so an unset string makes settimana.length() throw NullPointerException.
     */
    public String getOnOffFINEGiornoDecoded(String posizione) {
        return decodeWeekForChosenDayOne(this.OnOffFINEGiorno, posizione );
    }
    public void setOnOffFINEGiorno(String onOffFINEGiorno) {
        OnOffFINEGiorno = onOffFINEGiorno;
    }

    public int getTipoDataFINE() {
        return TipoDataFINE;
    }

    public void setTipoDataFINE(int tipoDataFINE) {
        TipoDataFINE = tipoDataFINE;
    }

    public int getOnOffFINEOre() {
        return OnOffFINEOre;
    }

    public void setOnOffFINEOre(int onOffFINEOre) {
        OnOffFINEOre = onOffFINEOre;
    }

    public int getOnOffFINEMinuti() {
        return OnOffFINEMinuti;
    }

    public void setOnOffFINEMinuti(int onOffFINEMinuti) {
        OnOffFINEMinuti = onOffFINEMinuti;
    }

    public int getOnOffINIZIOAnno() {
        return OnOffINIZIOAnno;
    }

    public void setOnOffINIZIOAnno(int onOffINIZIOAnno) {
        OnOffINIZIOAnno = onOffINIZIOAnno;
    }

    public int getOnOffINIZIOMese() {
        return OnOffINIZIOMese;
    }

    public void setOnOffINIZIOMese(int onOffINIZIOMese) {
        OnOffINIZIOMese = onOffINIZIOMese;
    }

    public String getOnOffINIZIOGiorno() { return OnOffINIZIOGiorno;
    }
    /**
     * Same rotation as the FINE variant, applied to the INIZIO day string, with the same lack of a
     * null default.
     */
    public String getOnOffINIZIOGiornoDecoded(String posizione) { return decodeWeekForChosenDayOne ( this.OnOffINIZIOGiorno, posizione ); }

    public void setOnOffINIZIOGiorno(String onOffINIZIOGiorno) {
        OnOffINIZIOGiorno = onOffINIZIOGiorno;
    }

    public int getTipoDataINIZIO() {

        return TipoDataINIZIO;
    }

    public void setTipoDataINIZIO(int tipoDataINIZIO) {
        TipoDataINIZIO = tipoDataINIZIO;
    }

    public int getOnOffINIZIOOre() {
        return OnOffINIZIOOre;
    }

    public void setOnOffINIZIOOre(int onOffINIZIOOre) {
        OnOffINIZIOOre = onOffINIZIOOre;
    }

    public int getOnOffINIZIOMinuti() {
        return OnOffINIZIOMinuti;
    }

    public void setOnOffINIZIOMinuti(int onOffINIZIOMinuti) {
        OnOffINIZIOMinuti = onOffINIZIOMinuti;
    }

    public int getSecondiImpulsoOn() {
        return secondiImpulsoOn;
    }

    public void setSecondiImpulsoOn(int secondiImpulsoOn) {
        this.secondiImpulsoOn = secondiImpulsoOn;
    }

    public int getTipoVacanza() {
        return tipoVacanza;
    }

    public void setTipoVacanza(int tipoVacanza) {
        this.tipoVacanza = tipoVacanza;
    }

    public String getGiornoSettimanaAlba() {
        // Null and empty both map to seven zeros, so packing always sees a full 7-digit mask. The
        // stored field itself is left as it was.
        if(giornoSettimanaAlba==null) return "0000000";
        if(giornoSettimanaAlba.isEmpty()) return "0000000";
        return giornoSettimanaAlba;
    }

    public String getGiornoSettimanaAlbaDecoded(String posizione) {
        // The default comes back without rotation, which is the same result rotating seven zeros
        // would give.
        if(giornoSettimanaAlba==null) return "0000000";
        if(giornoSettimanaAlba.isEmpty()) return "0000000";
        return decodeWeekForChosenDayOne(this.giornoSettimanaAlba, posizione);
    }

    public void setGiornoSettimanaAlba(String giornoSettimanaAlba) {
        this.giornoSettimanaAlba = giornoSettimanaAlba;
    }

    /**
     * Same seven-zero default as the sunrise mask. The annual astro first group reads the mask
     * through this getter.
     */
    public String getGiornoSettimanaTramonto() {
        if(giornoSettimanaTramonto==null) return "0000000";
        if(giornoSettimanaTramonto.isEmpty()) return "0000000";
        return giornoSettimanaTramonto;
    }

    public String getGiornoSettimanaTramontoDecoded(String posizione) {
        if(giornoSettimanaTramonto==null) return "0000000";
        if(giornoSettimanaTramonto.isEmpty()) return "0000000";
        return decodeWeekForChosenDayOne(this.giornoSettimanaTramonto, posizione );
    }

    public void setGiornoSettimanaTramonto(String giornoSettimanaTramonto) {
        this.giornoSettimanaTramonto = giornoSettimanaTramonto;
    }

    public int getOnPrimaAlbaOre() {
        return OnPrimaAlbaOre;
    }

    public void setOnPrimaAlbaOre(int onPrimaAlbaOre) {
        OnPrimaAlbaOre = onPrimaAlbaOre;
    }

    public int getOnPrimaAlbaMinuti() {
        return OnPrimaAlbaMinuti;
    }

    public void setOnPrimaAlbaMinuti(int onPrimaAlbaMinuti) {
        OnPrimaAlbaMinuti = onPrimaAlbaMinuti;
    }

    public int getOnImpulsoAlbaSecondi() {
        return OnImpulsoAlbaSecondi;
    }

    public void setOnImpulsoAlbaSecondi(int onImpulsoAlbaSecondi) {
        OnImpulsoAlbaSecondi = onImpulsoAlbaSecondi;
    }

    public int getOnImpulsoTramontoSecondi() {
        return OnImpulsoTramontoSecondi;
    }

    public void setOnImpulsoTramontoSecondi(int onImpulsoTramontoSecondi) {
        OnImpulsoTramontoSecondi = onImpulsoTramontoSecondi;
    }


    /**
     * Flag exposed through two read accessors, isDatiInCache and hasDatiInCache, which return the
     * same value.
     */
    private boolean DatiInCache = false;

    public boolean isDatiInCache() {
        return DatiInCache;
    }
    public boolean hasDatiInCache() {
        return DatiInCache;
    }

    public void setDatiInCache(boolean datiInCache) {
        DatiInCache = datiInCache;
    }

    private int programma; //0 = settimanale/giornaliero, 1 = giornaliero, 2 = settimanale, 3 = annuale, 4 = vacanza, 7 = assente
    /**
     * Only read by getDescrizionePriorita. It is not part of the generated message.
     */
    private int priorita;
    private int tipoProgramma;
    /**
     * Written into the header as 4 bits, so only 0 to 15 keep the header at 16 bits.
     */
    private int canale;

    /**
     * Leaves every int at 0, every boolean false and every String null. Any day string a later
     * message path reads must therefore be set before generaMessaggioScrittura runs.
     */
    public ModelProgramma() {
    }

    public int getProgramma() {
        return programma;
    }

    public void setProgramma (int programma) {
        this.programma = programma;
    }

    public int getPriorita() {
        return priorita;
    }

    public void setPriorita(int priorita) {
        this.priorita = priorita;
    }

    public int getTipoProgramma() {
        return tipoProgramma;
    }

    public void setTipoProgramma(int tipoProgramma) {
        this.tipoProgramma = tipoProgramma;
    }

    public int getCanale() {
        return canale;
    }

    public void setCanale(int canale) {
        this.canale = canale;
    }

    /**
     * Maps priorita to its localized label. The switch covers 1 to 4, 6 to 10 and 12 to 15. Any
     * other value, including 0, 5 and 11, falls through and yields an empty string.
     */
    public String getDescrizionePriorita() {
        String descrizionePriorita="";
        switch (priorita) {
            case 1:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_vacanze);
            break;
            case 2:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_astronomico);
                break;
            case 3:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_astronomico_impulsivo);
                break;
            case 4:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_impulsivo_anno_specifico);
                break;
            case 6:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_impulsivo_anno_qualunque_mese_specifico);
                break;
            case 7:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_impulsivo_anno_qualunque_mese_qualunque);
                break;
            case 8:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_impulsivo_settimanale);
                break;
            case 9:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_impulsivo_giornaliero);
                break;
            case 10:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_on_off_anno_specifico);
                break;
            case 12:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_on_off_anno_qualunque_mese_specifico);
                break;
            case 13:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_on_off_anno_qualunque_mese_qualunque);
                break;
            case 14:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_on_off_settimanale);
                break;
            case 15:
                descrizionePriorita = ParseApplication.resources.getString(R.string.programma_on_off_giornaliero);
                break;
        }

        return descrizionePriorita;
    }
    /**
     * For programma 0 the label depends on the astro flag: when isAnnualeAstro is 1 the annual
     * label replaces the weekly/daily one. Codes outside 0 to 4 and 7 return an empty string.
     */
    public String getDescrizioneProgramma() {
        String descrizioneProgramma="";
        switch (programma) {
            case 0: descrizioneProgramma = ParseApplication.resources.getString(R.string.settimanale_giornaliero );
                if (isAnnualeAstro()==1) descrizioneProgramma = ParseApplication.resources.getString(R.string.annuale);
                break;
            case 1: descrizioneProgramma = ParseApplication.resources.getString(R.string.giornaliero);
                break;
            case 2: descrizioneProgramma = ParseApplication.resources.getString(R.string.settimanale);
                break;
            case 3: descrizioneProgramma = ParseApplication.resources.getString(R.string.annuale);
                break;
            case 4: descrizioneProgramma = ParseApplication.resources.getString(R.string.vacanza);
                break;
            case 7: descrizioneProgramma = ParseApplication.resources.getString(R.string.assente);
                break;
        }
        return descrizioneProgramma;

    }
    /**
     * The label for tipoProgramma depends on programma, because the same code means different
     * things in each family. Programma 1 and 2 accept 0 to 3, 3 accepts 0 to 2, 4 accepts only 0
     * and 3, and 0 accepts 0 to 10. Every other pair, including any programma 7 record, returns an
     * empty string.
     */
    public String getDescrizioneTipoProgramma() {
        String descrizioneTipoProgramma="";
        if (programma == 1 || programma == 2) {
            switch (tipoProgramma) {
                case 0: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.on_off);
                    break;
                case 1: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_on);
                    break;
                case 2: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_off);
                    break;
                case 3: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.off_on);
                    break;
            }
        } else if (programma ==3){
            switch (tipoProgramma) {
                case 0: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.on_off);
                    break;
                case 1: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_on);
                    break;
                case 2: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_off);
                    break;
            }

        } else if (programma == 4 ){
            switch (tipoProgramma) {
                case 0: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.vacanze_on );
                    break;
                case 3: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.vacanze_off);
                    break;
            }
         } else if (programma ==0 ) {  // settimanale/giornaliero
        switch (tipoProgramma) {
            case 0: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.notte_on);
                break;
            case 1: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.notte_off);
                break;
            case 2: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.notte_on_off_orario);
                break;
            case 3: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.notte_on_off_ritardo);
                break;
            case 4: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_tramonto_alba);
                break;
            case 5: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.on_tramonto_off_orario);
                break;
            case 6: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.on_tramonto_off_ritardo);
                break;
            case 7: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_tramonto);
                break;
            case 8: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.on_orario_off_alba);
                break;
            case 9: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.on_anticipo_off_alba);
                break;
            case 10: descrizioneTipoProgramma = ParseApplication.resources.getString(R.string.impulso_alba);
                break;

        }
         }

        return descrizioneTipoProgramma;

    }

    /**
     * Codes 0 to 6 each pick one label, in the same order as getDescrizioneTipoDataInizio. Any
     * other code gives an empty string, as does a TipoDataFINE packed on the message paths with 3
     * bits that go up to 7.
     */
    public String getDescrizioneTipoDataFine() {
        String descrizione="";
        if (TipoDataFINE == 0) {
            descrizione = ParseApplication.resources.getString(R.string.prima_settimana);
        } else if (TipoDataFINE == 1) {
            descrizione = ParseApplication.resources.getString(R.string.seconda_settimana);
        } else if (TipoDataFINE == 2) {
            descrizione = ParseApplication.resources.getString(R.string.terza_settimana);
        } else if (TipoDataFINE == 3) {
            descrizione = ParseApplication.resources.getString(R.string.quarta_settimana);
        } else if (TipoDataFINE == 4) {
            descrizione = ParseApplication.resources.getString(R.string.ultima_settimana);
        } else if (TipoDataFINE == 5) {
            descrizione = ParseApplication.resources.getString(R.string.ultimo_mese);
        } else if (TipoDataFINE == 6) {
            descrizione = ParseApplication.resources.getString(R.string.data);
        }
        return descrizione;
    }
    /**
     * Mirrors getDescrizioneTipoDataFine for TipoDataINIZIO, with the same seven codes and the
     * same empty result outside 0 to 6.
     */
    public String getDescrizioneTipoDataInizio() {
        String descrizione="";
        if (TipoDataINIZIO == 0) {
            descrizione = ParseApplication.resources.getString(R.string.prima_settimana);
        } else if (TipoDataINIZIO == 1) {
            descrizione = ParseApplication.resources.getString(R.string.seconda_settimana);
        } else if (TipoDataINIZIO == 2) {
            descrizione = ParseApplication.resources.getString(R.string.terza_settimana);
        } else if (TipoDataINIZIO == 3) {
            descrizione = ParseApplication.resources.getString(R.string.quarta_settimana);
        } else if (TipoDataINIZIO == 4) {
            descrizione = ParseApplication.resources.getString(R.string.ultima_settimana);
        } else if (TipoDataINIZIO == 5) {
            descrizione = ParseApplication.resources.getString(R.string.ultimo_mese);
        } else if (TipoDataINIZIO == 6) {
            descrizione = ParseApplication.resources.getString(R.string.data);
        }
        return descrizione;
    }
    /**
     * Month 1 to 12 picks the matching month label and 0 picks the tutti label. Other values give
     * an empty string. The start-month version below follows the same table.
     */
    public String getDescrizoneOnOffFineMese() {
        String descrizione="";
        if (OnOffFINEMese == 1) {
            descrizione = ParseApplication.resources.getString(R.string.gennaio);
        } else if (OnOffFINEMese == 2) {
            descrizione = ParseApplication.resources.getString(R.string.febbraio);
        } else if (OnOffFINEMese == 3) {
            descrizione = ParseApplication.resources.getString(R.string.marzo);
        } else if (OnOffFINEMese == 4) {
            descrizione = ParseApplication.resources.getString(R.string.aprile);
        } else if (OnOffFINEMese == 5) {
            descrizione = ParseApplication.resources.getString(R.string.maggio);
        } else if (OnOffFINEMese == 6) {
            descrizione = ParseApplication.resources.getString(R.string.giugno);
        } else if (OnOffFINEMese == 7) {
            descrizione = ParseApplication.resources.getString(R.string.luglio);
        } else if (OnOffFINEMese == 8) {
            descrizione = ParseApplication.resources.getString(R.string.agosto);
        } else if (OnOffFINEMese == 9) {
            descrizione = ParseApplication.resources.getString(R.string.settembre);
        } else if (OnOffFINEMese == 10) {
            descrizione = ParseApplication.resources.getString(R.string.ottobre);
        } else if (OnOffFINEMese == 11) {
            descrizione = ParseApplication.resources.getString(R.string.novembre);
        } else if (OnOffFINEMese == 12) {
            descrizione = ParseApplication.resources.getString(R.string.dicembre);
        } else if (OnOffFINEMese == 0) {
            descrizione = ParseApplication.resources.getString(R.string.tutti);
        }
        return descrizione;
    }
    /**
     * Same table as the end-month version, read from OnOffINIZIOMese.
     */
    public String getDescrizoneOnOffINIZIOMese() {
        String descrizione="";
        if (OnOffINIZIOMese == 1) {
            descrizione = ParseApplication.resources.getString(R.string.gennaio);
        } else if (OnOffINIZIOMese == 2) {
            descrizione = ParseApplication.resources.getString(R.string.febbraio);
        } else if (OnOffINIZIOMese == 3) {
            descrizione = ParseApplication.resources.getString(R.string.marzo);
        } else if (OnOffINIZIOMese == 4) {
            descrizione = ParseApplication.resources.getString(R.string.aprile);
        } else if (OnOffINIZIOMese == 5) {
            descrizione = ParseApplication.resources.getString(R.string.maggio);
        } else if (OnOffINIZIOMese == 6) {
            descrizione = ParseApplication.resources.getString(R.string.giugno);
        } else if (OnOffINIZIOMese == 7) {
            descrizione = ParseApplication.resources.getString(R.string.luglio);
        } else if (OnOffINIZIOMese == 8) {
            descrizione = ParseApplication.resources.getString(R.string.agosto);
        } else if (OnOffINIZIOMese == 9) {
            descrizione = ParseApplication.resources.getString(R.string.settembre);
        } else if (OnOffINIZIOMese == 10) {
            descrizione = ParseApplication.resources.getString(R.string.ottobre);
        } else if (OnOffINIZIOMese == 11) {
            descrizione = ParseApplication.resources.getString(R.string.novembre);
        } else if (OnOffINIZIOMese == 12) {
            descrizione = ParseApplication.resources.getString(R.string.dicembre);
        } else if (OnOffINIZIOMese == 0) {
            descrizione = ParseApplication.resources.getString(R.string.tutti);
        }
        return descrizione;
    }

    /**
     * Rotates the mask right by posizione, which is parsed as binary. For example, "1100110" with
     * posizione "10" (2) gives "1011001". This undoes decodeWeekForChosenDayOne for the same
     * posizione. A position past the string's length wraps: a 5-digit day moves by 1 for 6.
     */
    public String encodeWeekForChosenDayOne (String settimana, String posizione) {
        // parseInt throws NumberFormatException if posizione is not a binary string.
        int posizioneInt = Integer.parseInt( posizione,  2) % settimana.length();
        int sizeString =  settimana.length();
        // s1 is the last posizioneInt characters, which move to the front. With posizioneInt 0, s1
        // is empty and s2 is the whole mask, so it comes back unchanged.
        String s1 = settimana.substring(sizeString-posizioneInt);
        String s2 = settimana.substring(0,sizeString-posizioneInt);
        settimana = s1+s2;
        return settimana;
    }
    /**
     * Rotates the mask left by posizione parsed as binary. For example, "1011001" with "10" gives
     * "11001" + "10" = "1100110", which undoes encodeWeekForChosenDayOne for the same posizione.
     */
    public String decodeWeekForChosenDayOne (String settimana, String posizione) {
        // An empty mask makes the modulo divide by zero, so this throws ArithmeticException
        // instead of returning an empty string.
        int posizioneInt = Integer.parseInt( posizione,  2) % settimana.length();
        String s1 = settimana.substring(posizioneInt);
        String s2 = settimana.substring(0,posizioneInt);
        settimana = s1+s2;
        return settimana;
    }


    /**
     * Builds the message as space-separated two-digit uppercase hex bytes: a 2-byte header, then
     * four 2-byte groups, ten bytes when every group is filled. Each part is first assembled as a
     * string of binary digits. It is then cut into 8-character slices, and each slice is parsed
     * with radix 2 and formatted with %02X. Only locals are assigned, so repeated calls on an
     * unchanged record give the same text.
     */
    public String generaMessaggioScrittura() {

        String messaggioBin = "";
        String messaggioHex = "";
        String intestazione;
        String ss1, ss2, ss3, ss4, messaggio1, messaggio2, messaggio3, messaggio4;
        int i1;
        String messaggio;

    // The empty flag takes priority: when it is set, none of the programma or tipoProgramma fields
    // are consulted.
    if (!isProgrammaVuoto() ) {


        // The header is 1 + 4 + 4 + 4 + 3 = 16 bits: the astro flag, tipoProgramma, four zero
        // bits, canale and programma. For example, flag 0, tipoProgramma 2, canale 1 and programma
        // 2 give 0 0010 0000 0001 010, that is 00010000 00001010, so the header is "10 0A".
        messaggioBin = "" + isAnnualeAstro;
        messaggioBin = messaggioBin + Util.intToBin(tipoProgramma, 4);
        messaggioBin = messaggioBin + Util.intToBin(0, 4);
        messaggioBin = messaggioBin + Util.intToBin(canale, 4);
        messaggioBin = messaggioBin + Util.intToBin(programma, 3);
        ss1 = messaggioBin.substring(0, 8);
        ss2 = messaggioBin.substring(8);
        int tmpp = Integer.parseInt(ss1, 2);
        messaggio1 = String.format("%02X", tmpp);


        int tmp = Integer.parseInt(ss2, 2);
        messaggio2 = String.format("%02X", tmp);


        // intestazione keeps the header so the messaggio variables can be reused for the four data
        // groups below.
        intestazione = messaggio1 + " " + messaggio2;
        // program types without a data block send empty fields
        messaggio1 = "";
        messaggio2 = "";
        messaggio3 = "";
        messaggio4 = "";

        // Programma 1, 2 and 3 share the 32-bit date-block layout. They differ only in the pulse
        // branch, where programma 3 reads the FINE block for on-pulses and uses a different fixed
        // second group.
        if (programma == 1 || programma == 2 || programma == 3) {
            // Codes 0 and 3 carry two full date blocks: FINE fills the first two groups and INIZIO
            // the last two.
            if (tipoProgramma == 0 || tipoProgramma == 3) {
                messaggioBin = Util.intToBin(OnOffFINEAnno, 7);
                messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMese, 4);
                messaggioBin = messaggioBin + OnOffFINEGiorno;
                messaggioBin = messaggioBin + Util.intToBin(TipoDataFINE, 3);
                messaggioBin = messaggioBin + Util.intToBin(OnOffFINEOre, 5);
                messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMinuti, 6);
                // The 32 bits are cut into four bytes and emitted low half first: bytes 3 and 4
                // form the first group, bytes 1 and 2 the second. For example, year 25, month 3,
                // day "1000000", TipoDataFINE 6, 8 hours and 30 minutes give bytes 32 70 32 1E,
                // which are sent as "32 1E" then "32 70".
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8, 16);
                ss3 = messaggioBin.substring(16, 24);
                ss4 = messaggioBin.substring(24);
                i1 = Integer.parseInt(ss3, 2);
                messaggio1 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss4, 2);
                messaggio1 = messaggio1 + " " + String.format("%02X", i1);

                i1 = Integer.parseInt(ss1, 2);
                messaggio2 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio2 = messaggio2 + " " + String.format("%02X", i1);


                // The INIZIO block is packed and half-swapped exactly like FINE, then placed in
                // the third and fourth groups.
                messaggioBin = Util.intToBin(OnOffINIZIOAnno, 7);
                messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOMese, 4);
                messaggioBin = messaggioBin + OnOffINIZIOGiorno;
                messaggioBin = messaggioBin + Util.intToBin(TipoDataINIZIO, 3);
                messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOOre, 5);
                messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOMinuti, 6);
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8, 16);
                ss3 = messaggioBin.substring(16, 24);
                ss4 = messaggioBin.substring(24);
                i1 = Integer.parseInt(ss3, 2);
                messaggio3 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss4, 2);
                messaggio3 = messaggio3 + " " + String.format("%02X", i1);

                i1 = Integer.parseInt(ss1, 2);
                messaggio4 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio4 = messaggio4 + " " + String.format("%02X", i1);

            } else {
                // Each pulse group is ten zero bits plus the seconds in 6 bits. The first byte is
                // therefore always 00 and the second holds the seconds, so 45 seconds gives "00
                // 2D". Both pulse groups are built before the type is checked, and only one of
                // them is used.
                messaggioBin = Util.intToBin(secondiImpulsoOff, 6);
                messaggioBin = "0000000000" + messaggioBin;
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                String impulsoOff = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                impulsoOff = impulsoOff + " " + String.format("%02X", i1);

                messaggioBin = Util.intToBin(secondiImpulsoOn, 6);
                messaggioBin = "0000000000" + messaggioBin;
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                String impulsoOn = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                impulsoOn = impulsoOn + " " + String.format("%02X", i1);

                // Code 1 sends the on-pulse in the first group, and code 2 sends the off-pulse.
                if (tipoProgramma == 1) {
                    messaggio1 = impulsoOn;
                    // A programma 3 on-pulse takes its date from the FINE fields, while programma
                    // 1 and 2 on-pulses use INIZIO. Off-pulses always use FINE.
                    if (programma == 3) {
                        messaggioBin = Util.intToBin(OnOffFINEAnno, 7);
                        messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMese, 4);
                        messaggioBin = messaggioBin + OnOffFINEGiorno;
                        messaggioBin = messaggioBin + Util.intToBin(TipoDataFINE, 3);
                        messaggioBin = messaggioBin + Util.intToBin(OnOffFINEOre, 5);
                        messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMinuti, 6);


                    } else {
                        messaggioBin = Util.intToBin(OnOffINIZIOAnno, 7);
                        messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOMese, 4);
                        messaggioBin = messaggioBin + OnOffINIZIOGiorno;
                        messaggioBin = messaggioBin + Util.intToBin(TipoDataINIZIO, 3);
                        messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOOre, 5);
                        messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOMinuti, 6);
                    }
                } else if (tipoProgramma == 2) {
                    messaggio1 = impulsoOff;
                    messaggioBin = Util.intToBin(OnOffFINEAnno, 7);
                    messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMese, 4);
                    messaggioBin = messaggioBin + OnOffFINEGiorno;
                    messaggioBin = messaggioBin + Util.intToBin(TipoDataFINE, 3);
                    messaggioBin = messaggioBin + Util.intToBin(OnOffFINEOre, 5);
                    messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMinuti, 6);
                } else {
                    messaggioBin = "";
                }
                // The second group is a fixed constant here: "22 00" for programma 3 and "00 00"
                // otherwise, whatever tipoProgramma is.
                messaggio2 = programma == 3 ? "22 00" : "00 00";

                // The chosen 32-bit block is split like the on/off path: its low half goes to the
                // third group and its high half to the fourth.
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8, 16);
                ss3 = messaggioBin.substring(16, 24);
                ss4 = messaggioBin.substring(24);
                i1 = Integer.parseInt(ss3, 2);
                messaggio3 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss4, 2);
                messaggio3 = messaggio3 + " " + String.format("%02X", i1);

                i1 = Integer.parseInt(ss1, 2);
                messaggio4 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio4 = messaggio4 + " " + String.format("%02X", i1);
            }

        } else if (programma == 0) {

            // The annual astro first group is "00" + yearly bits (7) + sunset day mask (7
            // characters), which is 16 bits. The mask is read through the getter, so a missing
            // mask becomes its seven-zero default.
            if (isAnnualeAstro == 1) {  // se annuale
                messaggioBin = "00";
                messaggioBin = messaggioBin + Util.intToBin(OnOffFINEAnno, 7);
                messaggioBin = messaggioBin + this.getGiornoSettimanaTramonto();
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio1 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio1 = messaggio1 + " " + String.format("%02X", i1);

                String binAlba, binTramonto, binMesi;
                // These eight codes are the time-based ones, packed as hours and minutes. The
                // remaining codes (4, 7, 10 and any other value) send pulse seconds with five zero
                // bits in place of the hours.
                if (tipoProgramma == 0 || tipoProgramma == 1 || tipoProgramma == 2 || tipoProgramma == 3 || tipoProgramma == 5 || tipoProgramma == 6 || tipoProgramma == 8 || tipoProgramma == 9) {
                    // binAlba is the OnOffFINEGiorno string followed by the sunrise time, and
                    // binTramonto is OnOffINIZIOGiorno followed by the sunset offset. Each group
                    // is split after its first 8 characters and fills exactly two bytes only when
                    // the day string has 5 characters, since 5 + 5 + 6 = 16. These getters have no
                    // default, so the day strings must be set.
                    binAlba = this.getOnOffFINEGiorno() + Util.intToBin(this.OnPrimaAlbaOre, 5) + Util.intToBin(this.OnPrimaAlbaMinuti, 6);
                    binTramonto = this.getOnOffINIZIOGiorno() + Util.intToBin(this.getOffDopoTramontoOre(), 5) + Util.intToBin(this.getOffDopoTramontoMinuti(), 6);

                } else {
                    binAlba = this.getOnOffFINEGiorno() + "00000" + Util.intToBin(this.OnImpulsoAlbaSecondi, 6);
                    binTramonto = this.getOnOffINIZIOGiorno() + "00000" + Util.intToBin(this.OnImpulsoTramontoSecondi, 6);

                }
                // A 0 bit, OnOffINIZIOAnno in 7 bits, then the start and end months in 4 bits
                // each: 1 + 7 + 4 + 4 = 16. For example, INIZIOAnno 0, INIZIOMese 3 and FINEMese
                // 10 give 00000000 00111010, which is "00 3A".
                binMesi = "0" + Util.intToBin(this.getOnOffINIZIOAnno(), 7) + Util.intToBin(this.getOnOffINIZIOMese(), 4) + Util.intToBin(this.getOnOffFINEMese(), 4);

                // The sunrise group becomes the second group, the sunset group the third and the
                // month group the fourth. All of them are kept for every tipoProgramma on the
                // annual path.
                ss1 = binAlba.substring(0, 8);
                ss2 = binAlba.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio2 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio2 = messaggio2 + " " + String.format("%02X", i1);

                ss1 = binTramonto.substring(0, 8);
                ss2 = binTramonto.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio3 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio3 = messaggio3 + " " + String.format("%02X", i1);

                ss1 = binMesi.substring(0, 8);
                ss2 = binMesi.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio4 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio4 = messaggio4 + " " + String.format("%02X", i1);
            } else if (isAnnualeAstro == 0) {
                // The weekly first group is "00" followed by the sunrise and sunset masks, 16 bits
                // with the getters' 7-digit defaults. For example, sunrise "1000000" and sunset
                // "0000001" give 00100000 00000001, which is "20 01".
                messaggioBin = "00";
                messaggioBin = messaggioBin + this.getGiornoSettimanaAlba();
                messaggioBin = messaggioBin + this.getGiornoSettimanaTramonto();
                ss1 = messaggioBin.substring(0, 8);
                ss2 = messaggioBin.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio1 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio1 = messaggio1 + " " + String.format("%02X", i1);

                String binAlba, binTramonto;
                if (tipoProgramma == 0 || tipoProgramma == 1 || tipoProgramma == 2 || tipoProgramma == 3 || tipoProgramma == 5 || tipoProgramma == 6 || tipoProgramma == 8 || tipoProgramma == 9) {
                    // For example, a sunrise time of 6 hours 15 minutes gives 00000 00110 001111,
                    // that is 00000001 10001111, which is "01 8F". The sunset offset is packed the
                    // same way into the third group.
                    binAlba = "00000" + Util.intToBin(this.OnPrimaAlbaOre, 5) + Util.intToBin(this.OnPrimaAlbaMinuti, 6);
                    binTramonto = "00000" + Util.intToBin(this.getOffDopoTramontoOre(), 5) + Util.intToBin(this.getOffDopoTramontoMinuti(), 6);

                } else {
                    // intToBin pads the pulse seconds to 5 bits but does not cut them, so 32 to 59
                    // take 6 bits; either way the second byte holds the whole value.
                    binAlba = "0000000000" + Util.intToBin(this.OnImpulsoAlbaSecondi, 5);
                    binTramonto = "0000000000" + Util.intToBin(this.OnImpulsoTramontoSecondi, 5);

                }

                ss1 = binAlba.substring(0, 8);
                ss2 = binAlba.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio2 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio2 = messaggio2 + " " + String.format("%02X", i1);

                ss1 = binTramonto.substring(0, 8);
                ss2 = binTramonto.substring(8);
                i1 = Integer.parseInt(ss1, 2);
                messaggio3 = String.format("%02X", i1);
                i1 = Integer.parseInt(ss2, 2);
                messaggio3 = messaggio3 + " " + String.format("%02X", i1);

                // After both groups are built, the one a type does not use is blanked. Codes 0 and
                // 1 send neither time, 5, 6 and 7 drop the sunrise group, and 8, 9 and 10 drop the
                // sunset group. Codes 2, 3, 4 and any others keep both.
                if (tipoProgramma == 0 || tipoProgramma == 1) {
                    messaggio3 = "00 00";
                    messaggio2 = "00 00";
                } else if (tipoProgramma == 5 || tipoProgramma == 6) {
                    messaggio2 = "00 00";
                } else if (tipoProgramma == 8 || tipoProgramma == 9) {
                    messaggio3 = "00 00";
                } else if (tipoProgramma == 7) {
                    messaggio2 = "00 00";
                } else if (tipoProgramma == 10) {
                    messaggio3 = "00 00";
                }
                // The weekly layout has no month group, so the fourth group is always zero here.
                messaggio4 = "00 00";
            }
        } else if (programma == 4) {
            // Programma 4 uses the same two 32-bit date blocks as the on/off path, FINE first and
            // then INIZIO, each emitted low half first. tipoProgramma is not consulted.
            messaggioBin = Util.intToBin(OnOffFINEAnno, 7);
            messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMese, 4);
            messaggioBin = messaggioBin + OnOffFINEGiorno;
            messaggioBin = messaggioBin + Util.intToBin(TipoDataFINE, 3);
            messaggioBin = messaggioBin + Util.intToBin(OnOffFINEOre, 5);
            messaggioBin = messaggioBin + Util.intToBin(OnOffFINEMinuti, 6);
            ss1 = messaggioBin.substring(0, 8);
            ss2 = messaggioBin.substring(8, 16);
            ss3 = messaggioBin.substring(16, 24);
            ss4 = messaggioBin.substring(24);
            i1 = Integer.parseInt(ss3, 2);
            messaggio1 = String.format("%02X", i1);
            i1 = Integer.parseInt(ss4, 2);
            messaggio1 = messaggio1 + " " + String.format("%02X", i1);


            i1 = Integer.parseInt(ss1, 2);
            messaggio2 = String.format("%02X", i1);
            i1 = Integer.parseInt(ss2, 2);
            messaggio2 = messaggio2 + " " + String.format("%02X", i1);

            messaggioBin = Util.intToBin(OnOffINIZIOAnno, 7);
            messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOMese, 4);
            messaggioBin = messaggioBin + OnOffINIZIOGiorno;
            messaggioBin = messaggioBin + Util.intToBin(TipoDataINIZIO, 3);
            messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOOre, 5);
            messaggioBin = messaggioBin + Util.intToBin(OnOffINIZIOMinuti, 6);
            ss1 = messaggioBin.substring(0, 8);
            ss2 = messaggioBin.substring(8, 16);
            ss3 = messaggioBin.substring(16, 24);
            ss4 = messaggioBin.substring(24);
            i1 = Integer.parseInt(ss3, 2);
            messaggio3 = String.format("%02X", i1);
            i1 = Integer.parseInt(ss4, 2);
            messaggio3 = messaggio3 + " " + String.format("%02X", i1);

            i1 = Integer.parseInt(ss1, 2);
            messaggio4 = String.format("%02X", i1);
            i1 = Integer.parseInt(ss2, 2);
            messaggio4 = messaggio4 + " " + String.format("%02X", i1);


        }
    }
    else {
        // The empty-record header is "0" plus four 4-bit fields, 17 characters in all. The first 8
        // characters are zeros and the 9-character tail 000000111 parses to 7, so the header is
        // "00 07".
        messaggioHex = "0";
        messaggioBin=messaggioHex;
        messaggioHex=Util.intToBin(0,4);
        messaggioBin=messaggioBin+messaggioHex;
        messaggioHex=Util.intToBin(0,4);
        messaggioBin=messaggioBin+messaggioHex;
        messaggioHex=Util.intToBin(0,4);
        messaggioBin=messaggioBin+messaggioHex;
        messaggioHex=Util.intToBin(7,4);
        messaggioBin=messaggioBin+messaggioHex;

        ss1 = messaggioBin.substring(0, 8);
        ss2 = messaggioBin.substring(8);

        int tmpp = Integer.parseInt(ss1, 2);
        messaggio1 = String.format("%02X", tmpp);


        int tmp = Integer.parseInt(ss2, 2);
        messaggio2 = String.format("%02X", tmp);


        intestazione = messaggio1 + " " + messaggio2;
        // All four data groups are zero, so an empty record always produces "00 07 00 00 00 00 00
        // 00 00 00".
        messaggio1 = "00 00";
        messaggio2 = "00 00";
        messaggio3 = "00 00";
        messaggio4 = "00 00";
    }
        // Joins the header and the four groups with single spaces. When no branch filled the
        // groups, for example programma 7 or an astro flag other than 0 or 1 on programma 0, they
        // stay empty and the header is followed by four spaces.
        messaggio = intestazione + " " + messaggio1 + " " + messaggio2 + " " + messaggio3 + " " + messaggio4;
        return messaggio;

    }

    /**
     * Object.clone copies each field into a new instance. All fields are primitives or Strings, so
     * the copy can be changed through its setters without touching the original.
     */
    @Override
    public Object clone(  ) throws CloneNotSupportedException {
        return super.clone();
    }

}
