/*
 * Lets the user set a memo's stored date and time, either from the device clock or through a date
 * picker followed by a time picker, and then write it to the device. The memo arrives as the MEMO
 * extra, and onCreate wires every listener. All the listeners edit one shared ModelDataOraCorrente
 * object taken from that memo. Saving stores the generated write message in the MessaggiMemo table
 * and starts ComunicazioneMemoNFC with action 4. When that screen returns OK, onActivityResult
 * takes the returned memo, stores its message again and refreshes the shown text. The screen also
 * shows or dims a GPS switch that edits the memo's clock parametrization.
 */
package jalrorio.memoble;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jalrorio.memoble.Model.ModelDataOraCorrente;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;

public class ImpostazioniOra extends AppCompatActivity {

    /**
     * Memo being edited; it is read from the MEMO extra in onCreate and replaced by the memo the
     * NFC screen returns.
     */
    ModelMemo memo;
    /**
     * Formats the picked or current time for display with a four-digit year, unlike the text built
     * from stored values, which prints the two-digit stored year.
     */
    SimpleDateFormat simpledateFormat;
    SimpleDateFormat simpledateFormatAnnoDueCifre;
    SimpleDateFormat simpledateFormatAnnoQuattroCifre;

    TextView tvSalva;
    TextView tvAppBar;
    ImageView ivBack;
    View appBarLayout;

    /**
     * Holds the picked date and time for display; it starts at the moment onCreate ran, so its
     * seconds still come from that moment after the pickers.
     */
    Calendar calendar;
    Calendar calendarDataIniziale;

    LinearLayout lldataoracorrenti;
    LinearLayout lldataoraimpostati;

    /**
     * Shared value that every listener edits and pushes back to the memo; it keeps the memo's
     * form, with a 1-based month and the year counted from 2000.
     */
    ModelDataOraCorrente dataOraCorrente;

    TextView tvDataOra;

    LinearLayout llSwitchGPS;
    Switch gpsSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazione_ora);
        appBarLayout = findViewById(R.id.appBar_layout);
        // The app bar's option text serves as the save button and carries the R.string.leggi
        // label.
        tvSalva = (TextView) appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setText(getString(R.string.leggi));
        tvSalva.setVisibility(View.VISIBLE);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.data_ora);

        ImageView ivlogo = (ImageView) appBarLayout.findViewById(R.id.ivlogo);
        // Reads the memo field at click time, so it passes the memo loaded below; CLEAR_TOP
        // removes the activities above an existing DettaglioMemo instead of stacking a new one.
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        memo = (ModelMemo) intent.getSerializableExtra("MEMO");

        simpledateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        simpledateFormatAnnoDueCifre = new SimpleDateFormat("yy");
        simpledateFormatAnnoQuattroCifre = new SimpleDateFormat("yyyy");
        calendar = Calendar.getInstance();
        calendarDataIniziale = Calendar.getInstance();

        lldataoracorrenti = (LinearLayout) findViewById(R.id.lldataoracorrenti);
        lldataoraimpostati = (LinearLayout) findViewById(R.id.lldataoraImpostati);
        tvDataOra = (TextView) findViewById(R.id.tvDataAttuale);

        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        // Closes without setting a result, so a caller waiting for one gets RESULT_CANCELED.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        llSwitchGPS = (LinearLayout) findViewById (R.id.llsegnaleesterno);
        gpsSwitch = (Switch) findViewById(R.id.swhFlag);

        // Hidden by default; only the eight GPS memo types, real and virtual, show it.
        llSwitchGPS.setVisibility(View.GONE);
        ModelMemo.tipoMemoEnum tipo = memo.getTipo();
        switch (tipo){
            case BT1GPS:
            case BT1GPS_virtuale:
            case BT2GPS:
            case BT2GPS_virtuale:
            case BTY1GPS:
            case BTY1GPS_virtuale:
            case BTY2GPS:
            case BTY2GPS_virtuale:
                llSwitchGPS.setVisibility(View.VISIBLE);
                break;

            default:
                llSwitchGPS.setVisibility(View.GONE);
                break;
        }

        // An external GPS receiver makes the row visible and usable even for memo types the switch
        // above hid; otherwise the row is dimmed to half alpha and the switch is unchecked and
        // disabled.
        if(Boolean.valueOf(memo.getParametrizzazioneOrologio().getRicevitoreEsternoGps())){
            llSwitchGPS.setVisibility(View.VISIBLE);
            llSwitchGPS.setClickable(true);
            llSwitchGPS.setAlpha(1.0f);
        }
        else {
            llSwitchGPS.setClickable(false);
            llSwitchGPS.setAlpha(0.5f);
            gpsSwitch.setChecked(false);
            gpsSwitch.setEnabled(false);
        }

        // Runs after the receiver check, so a stored switch flag turns the switch on even when
        // that check left it disabled.
        if(memo.getParametrizzazioneOrologio().getSwitchGps()) {gpsSwitch.setChecked(true);}

        gpsSwitch.setOnClickListener(new View.OnClickListener() {
            // Fetched once when the listener is built, so clicks write to the parametrization
            // object the memo held at that moment.
            ModelDatiParametrizzazioneOrologio modelDatiParametrizzazioneOrologio = memo.getParametrizzazioneOrologio();
            @Override
            public void onClick(View view) {
                if(gpsSwitch.isChecked()){
                    modelDatiParametrizzazioneOrologio.setSwitchGps(true);
                }
                else{
                    modelDatiParametrizzazioneOrologio.setSwitchGps(false);
                }
            }
        });

        // Starts from the memo's stored date and time, so a save before either picker runs writes
        // them back unchanged.
        dataOraCorrente = memo.getDataOraCorrente();
        // The stored month is 1-based and the year counts from 2000, hence the shifts: month 3 and
        // year 24 become Calendar MONTH 2 and YEAR 2024.
        calendarDataIniziale.set(Calendar.DATE, memo.getDataOraCorrente().getGiorno());
        calendarDataIniziale.set(Calendar.MONTH, memo.getDataOraCorrente().getMese()-1);
        calendarDataIniziale.set(Calendar.YEAR, memo.getDataOraCorrente().getAnno()+2000);
        calendarDataIniziale.set(Calendar.HOUR_OF_DAY, memo.getDataOraCorrente().getOre());
        calendarDataIniziale.set(Calendar.MINUTE, memo.getDataOraCorrente().getMinuti());
        calendarDataIniziale.set(Calendar.SECOND, memo.getDataOraCorrente().getSecondi());


        // Fills every field from the device clock at click time, converted back to the memo's
        // form: March 2024 becomes month 3, year 24.
        lldataoracorrenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                dataOraCorrente.setGiorno(cal.get(Calendar.DAY_OF_MONTH));
                dataOraCorrente.setMese(cal.get(Calendar.MONTH)+1);
                dataOraCorrente.setAnno(cal.get(Calendar.YEAR)-2000);
                dataOraCorrente.setOre(cal.get(Calendar.HOUR_OF_DAY));
                dataOraCorrente.setMinuti(cal.get(Calendar.MINUTE));
                dataOraCorrente.setSecondi(cal.get(Calendar.SECOND));

                memo.setDataOraCorrente(dataOraCorrente);
                tvDataOra.setText(simpledateFormat.format(cal.getTime()));
            }
        });

        lldataoraimpostati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date picker on the memo's stored date, converted to the picker's
                // 0-based month and full year.
                int day = memo.getDataOraCorrente().getGiorno();
                int mese = memo.getDataOraCorrente().getMese()-1;
                int anno = memo.getDataOraCorrente().getAnno()+2000;

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ImpostazioniOra.this,
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker datePicker, int anno, int mese, int giorno) {
                                // The picker month is 0-based, so it goes into Calendar as is but
                                // is stored plus 1; the year is stored minus 2000.
                                calendar.set(Calendar.DATE,giorno);
                                calendar.set(Calendar.YEAR,anno);
                                calendar.set(Calendar.MONTH,mese);
                                // The date is written into the shared object before the time
                                // picker opens, so cancelling that picker still keeps the new
                                // date.
                                dataOraCorrente.setGiorno(giorno);
                                dataOraCorrente.setMese(mese+1);
                                dataOraCorrente.setAnno(anno-2000);
                                int minuti = memo.getDataOraCorrente().getMinuti();
                                int ore = memo.getDataOraCorrente().getOre();
                                // The time picker runs in 24-hour mode and opens on the stored
                                // hours and minutes; this path never changes the stored seconds.
                                TimePickerDialog timePickerDialog = new TimePickerDialog(
                                        ImpostazioniOra.this,new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int ora, int minuto) {
                                        calendar.set(Calendar.MINUTE, minuto);
                                        calendar.set(Calendar.HOUR_OF_DAY,ora);
                                        dataOraCorrente.setOre(ora);
                                        dataOraCorrente.setMinuti(minuto);
                                        // Only this callback hands the object back to the memo and
                                        // refreshes the text.
                                        memo.setDataOraCorrente(dataOraCorrente);

                                        tvDataOra.setText(simpledateFormat.format(calendar.getTime()));
                                    }
                                }, ore, minuti, true);
                                timePickerDialog.setTitle(getString(R.string.scegli_ora));
                                timePickerDialog.show();
                            }
                        }, anno, mese, day);
                datePickerDialog.setTitle(getString(R.string.scegli_data));
                datePickerDialog.show();
            }
        });

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pushes the shared object into the memo before the message is generated, so the
                // saved message reflects the last change.
                memo.setDataOraCorrente(dataOraCorrente);
                String comando = memo.getDataOraCorrente().generaMessaggioScrittura();
                DataBaseHelper db = DataBaseHelper.getInstance(ImpostazioniOra.this);
                // Overwrites the saved message of type 40 for this memo's address; both values go
                // through sqlEscapeString, which wraps them in quotes and doubles any single
                // quote.
                db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(comando) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=40");

                Intent intentnfc = new Intent(ImpostazioniOra.this,ComunicazioneMemoNFC.class);
                intentnfc.putExtra("MEMO", memo);
                intentnfc.putExtra("AZIONE", 4);
                // Request code 555 ties the NFC screen's result to onActivityResult below.
                startActivityForResult(intentnfc,555);
            }
        });

        // Builds the initial text from stored values, padding the day, month and time fields to
        // two digits but printing the year as stored: day 5, month 3, year 24 at 9:07:00 gives
        // 05/03/24 09:07:00.
        String stringGiorno = ""+memo.getDataOraCorrente().getGiorno();
        if(memo.getDataOraCorrente().getGiorno()<10){
            stringGiorno = "0"+ memo.getDataOraCorrente().getGiorno();
        }
        String stringMese = ""+memo.getDataOraCorrente().getMese();
        if(memo.getDataOraCorrente().getMese()<10){
            stringMese = "0"+ memo.getDataOraCorrente().getMese();
        }
        String stringOre = ""+memo.getDataOraCorrente().getOre();
        if(memo.getDataOraCorrente().getOre()<10){
            stringOre = "0"+ memo.getDataOraCorrente().getOre();
        }
        String stringMinuti = ""+memo.getDataOraCorrente().getMinuti();
        if(memo.getDataOraCorrente().getMinuti()<10){
            stringMinuti = "0"+ memo.getDataOraCorrente().getMinuti();
        }
        String stringSecondi = ""+memo.getDataOraCorrente().getSecondi();
        if(memo.getDataOraCorrente().getSecondi()<10){
            stringSecondi = "0"+ memo.getDataOraCorrente().getSecondi();
        }
        String testo = stringGiorno + "/" +
                stringMese + "/" +
                memo.getDataOraCorrente().getAnno() + " " +
                stringOre + ":" +
                stringMinuti + ":" +
                stringSecondi;
        tvDataOra.setText(testo);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the NFC screen counts; any other result leaves the memo and the
        // text as they were.
        if (requestCode == 555 &&
                resultCode == RESULT_OK) {
            // dataOraCorrente is not reassigned here, so later picks and saves keep editing the
            // object taken in onCreate.
            memo = (ModelMemo) data.getSerializableExtra("MEMO");

            // salvataggio data e ora nel DB
            String comando = memo.getDataOraCorrente().generaMessaggioScrittura();
            // Stores the message built from the memo the NFC screen returned, not the one that was
            // sent.
            DataBaseHelper db = DataBaseHelper.getInstance(this);
            db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(comando) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio=40");

            // Same two-digit text as in onCreate, now built from the returned memo.
            String stringGiorno = ""+memo.getDataOraCorrente().getGiorno();
            if(memo.getDataOraCorrente().getGiorno()<10){
                stringGiorno = "0"+ memo.getDataOraCorrente().getGiorno();
            }
            String stringMese = ""+memo.getDataOraCorrente().getMese();
            if(memo.getDataOraCorrente().getMese()<10){
                stringMese = "0"+ memo.getDataOraCorrente().getMese();
            }
            String stringOre = ""+memo.getDataOraCorrente().getOre();
            if(memo.getDataOraCorrente().getOre()<10){
                stringOre = "0"+ memo.getDataOraCorrente().getOre();
            }
            String stringMinuti = ""+memo.getDataOraCorrente().getMinuti();
            if(memo.getDataOraCorrente().getMinuti()<10){
                stringMinuti = "0"+ memo.getDataOraCorrente().getMinuti();
            }
            String stringSecondi = ""+memo.getDataOraCorrente().getSecondi();
            if(memo.getDataOraCorrente().getSecondi()<10){
                stringSecondi = "0"+ memo.getDataOraCorrente().getSecondi();
            }
            String testo = stringGiorno + "/" +
                    stringMese + "/" +
                    memo.getDataOraCorrente().getAnno() + " " +
                    stringOre + ":" +
                    stringMinuti + ":" +
                    stringSecondi;
            tvDataOra.setText(testo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
