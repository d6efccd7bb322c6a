/*
 * An Android screen where the user chooses whether a program on one channel of a memo device runs
 * on a clock schedule or an astronomical one. It reads the memo, the program being edited, a
 * program count per channel and the full program lists of all eight channels from the launching
 * intent. It looks up the channel's current type in the memo's clock configuration. On a BLE
 * device, a tap on either choice does one of three things. If the channel already holds programs
 * of that type, everything goes on to the matching periodicity screen. If they are of the other
 * type, a warning is shown. If the channel is empty, the new type is first written to the clock
 * configuration and the MessaggiMemo table. Leaving by back returns the possibly updated memo as
 * the result.
 */
package jalrorio.memoble;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ProgrammiSceltaOrarioAstro extends AppCompatActivity {

    /**
     * Memo received under "MEMO"; its clock configuration may be changed by the empty-channel
     * branches, and it is handed back to the caller on back navigation.
     */
    ModelMemo memo;
    TextView tvAppBar;
    ImageView ivOrario, ivAstro;
    private ImageView ivBack;
    View appBarLayout;
    ArrayList<ModelProgramma> elenco_programmi;
    DataBaseHelper db;
    /**
     * Program counts for channels 1 to 8 from the intent, defaulting to 0 when an extra is absent,
     * which sends that channel down the empty-channel path; tipo_canale holds the chosen channel's
     * stored type, where 0 matches the time choice and 1 the astronomical choice.
     */
    int numero_programmi_c1, numero_programmi_c2, numero_programmi_c3, numero_programmi_c4, numero_programmi_c5,
            numero_programmi_c6, numero_programmi_c7, numero_programmi_c8, tipo_canale;
    /**
     * Full program lists per channel, read once in onCreate and forwarded unchanged to the next
     * screen; any of them is null if its extra was not supplied.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    /**
     * Program being configured; its getCanale() value, expected from 0 to 7, selects which count,
     * type and setter are used throughout.
     */
    ModelProgramma programma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scelta_tipo_orario_o_astro);

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.scegli_tipologia);
        // Asked only on Android Q and later, and only while not yet granted; the rest of onCreate
        // runs without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 1231);
        }

        // programma must arrive non-null, because the channel switch below dereferences it
        // immediately.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        numero_programmi_c1= getIntent().getIntExtra("PROGRAMMISUCANALI1",0);
        numero_programmi_c2= getIntent().getIntExtra("PROGRAMMISUCANALI2",0);
        numero_programmi_c3= getIntent().getIntExtra("PROGRAMMISUCANALI3",0);
        numero_programmi_c4= getIntent().getIntExtra("PROGRAMMISUCANALI4",0);
        numero_programmi_c5= getIntent().getIntExtra("PROGRAMMISUCANALI5",0);
        numero_programmi_c6= getIntent().getIntExtra("PROGRAMMISUCANALI6",0);
        numero_programmi_c7= getIntent().getIntExtra("PROGRAMMISUCANALI7",0);
        numero_programmi_c8= getIntent().getIntExtra("PROGRAMMISUCANALI8",0);
        elenco_programmi_canale1=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8=(ArrayList<ModelProgramma>)getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");
        programma= (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");


        ivOrario = findViewById(R.id.ivorario);
        ivAstro = findViewById(R.id.ivastro);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // The toolbar back icon behaves like onBackPressed: it returns the memo with RESULT_OK so
        // the caller sees any channel-type change made here.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("MEMO", memo);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        ImageView ivLogo=appBarLayout.findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing DettaglioMemo in the task come to the
                // front with the activities above it removed, rather than stacking a new copy on
                // top.
                Intent i=new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO",memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Maps the zero-based channel index to the one-based getter, e.g. canale 2 reads
        // getTipoCanale3; an index outside 0 to 7 matches no case and leaves tipo_canale at its
        // default 0.
        switch (programma.getCanale()){
            case 0:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale1();
                break;
            case 1:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale2();
                break;
            case 2:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale3();
                break;
            case 3:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale4();
                break;
            case 4:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale5();
                break;
            case 5:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale6();
                break;
            case 6:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale7();
                break;
            case 7:
                tipo_canale=memo.getParametrizzazioneOrologio().getTipoCanale8();
                break;
        }

        // Only BLE devices react; for other device types the tap does nothing.
        ivOrario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(memo.getTipoDispositivo().isBLE())
                    controlloProgrammiOrarioSuCanale(programma.getCanale());
            }
        });

        ivAstro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(memo.getTipoDispositivo().isBLE())
                    controlloProgrammiAstroSuCanale(programma.getCanale());
            }
        });
    }

    /**
     * Decides the time choice for a channel. It first picks that channel's program count. If
     * programs exist, it continues only when the channel type is 0, otherwise it warns. If there
     * are none, it sets the channel type to 0, saves it and continues. Example: canale 3 with
     * numero_programmi_c4 = 2 and tipo_canale = 1 gives the astronomical-channel warning and no
     * navigation.
     */
    private void controlloProgrammiOrarioSuCanale(int canale) {
        int prog=0;
        switch (canale) {
            case 0:
                prog = numero_programmi_c1;
                break;
            case 1:
                prog = numero_programmi_c2;
                break;
            case 2:
                prog = numero_programmi_c3;
                break;
            case 3:
                prog = numero_programmi_c4;
                break;
            case 4:
                prog = numero_programmi_c5;
                break;
            case 5:
                prog = numero_programmi_c6;
                break;
            case 6:
                prog = numero_programmi_c7;
                break;
            case 7:
                prog = numero_programmi_c8;
                break;
        }
        // A non-zero count means existing programs already fix the channel's type, so it is only
        // checked here, never rewritten.
        if(prog>0){
            if(tipo_canale==0) {
                // Set before the intent is started, so the periodicity screen receives the program
                // already marked as time-based.
                programma.setOrarioAstro(0);
                Intent intent = new Intent(this, ProgrammiSceltaPeriodicita.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                // All eight lists are forwarded, not just this channel's, so the next screen has
                // every channel's programs available.
                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                startActivity(intent);
            }else{
                // The user stays on this screen; the OK button only dismisses the dialog and
                // nothing is saved.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.warning_programma_su_canale_sbagliato_astro);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else{
            // no programs on this channel yet: mark it as time-based and save the updated clock configuration
            programma.setOrarioAstro(0);
            // The configuration object is changed in place and then stored back on memo, so the
            // new type travels with the memo to the next screen and back to the caller.
            ModelDatiParametrizzazioneOrologio body= memo.getParametrizzazioneOrologio();
            switch (canale) {
                case 0:
                    body.setTipoCanale1(0);
                    break;
                case 1:
                    body.setTipoCanale2(0);
                    break;
                case 2:
                    body.setTipoCanale3(0);
                    break;
                case 3:
                    body.setTipoCanale4(0);
                    break;
                case 4:
                    body.setTipoCanale5(0);
                    break;
                case 5:
                    body.setTipoCanale6(0);
                    break;
                case 6:
                    body.setTipoCanale7(0);
                    break;
                case 7:
                    body.setTipoCanale8(0);
                    break;
            }
            // The regenerated configuration is stored twice in the same row: raw in DatiSalvati,
            // and in Messaggio wrapped as "00 00 00 " + messaggio + " 00 00". For example, a
            // message M becomes "00 00 00 M 00 00". Every value goes through sqlEscapeString,
            // which quotes it. The row is chosen by the memo's address together with TipoMessaggio
            // 22.
            String messaggio = body.generaMessaggioScritturaP3();
            String query = "Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio))
                    + ",Messaggio=" + DatabaseUtils.sqlEscapeString("00 00 00 " + messaggio + " 00 00")
                    + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio=22";
            // Persisted before navigation, so the stored configuration already reflects the new
            // channel type when the periodicity screen opens.
            DataBaseHelper.getInstance(this).updateDb(query);
            memo.setParametrizzazioneOrologio(body);
            Intent intent = new Intent(this, ProgrammiSceltaPeriodicita.class);
            intent.putExtra("MEMO", memo);
            intent.putExtra("PROGRAMMA", programma);
            intent.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
            intent.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
            intent.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
            intent.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
            intent.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
            intent.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
            intent.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
            intent.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
            // Both branches open the same screen with the same extras; they differ only in whether
            // the configuration was written first.
            startActivity(intent);
        }
    }

    /**
     * Mirror of the time check for the astronomical choice. Existing programs allow it only when
     * the channel type is 1. An empty channel is switched to type 1, saved, and then opened in the
     * astronomical periodicity screen. Example: canale 0 with numero_programmi_c1 = 0 sets
     * TipoCanale1 to 1 whatever its previous value.
     */
    private void controlloProgrammiAstroSuCanale(int canale) {
        int prog=0;
        switch (canale) {
            case 0:
                prog = numero_programmi_c1;
                break;
            case 1:
                prog = numero_programmi_c2;
                break;
            case 2:
                prog = numero_programmi_c3;
                break;
            case 3:
                prog = numero_programmi_c4;
                break;
            case 4:
                prog = numero_programmi_c5;
                break;
            case 5:
                prog = numero_programmi_c6;
                break;
            case 6:
                prog = numero_programmi_c7;
                break;
            case 7:
                prog = numero_programmi_c8;
                break;
        }
        if(prog>0){
            // With programs present, a channel of type 0 cannot take an astronomical program, so
            // the time-channel warning is shown instead.
            if(tipo_canale==1) {
                programma.setOrarioAstro(1);
                // Leads to the astronomical periodicity screen rather than the one used for the
                // time choice.
                Intent intent = new Intent(this, ProgrammiSceltaPeriodicitaAstro.class);
                intent.putExtra("MEMO", memo);
                intent.putExtra("PROGRAMMA", programma);
                intent.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
                intent.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
                intent.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
                intent.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
                intent.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
                intent.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
                intent.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
                intent.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
                startActivity(intent);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info);
                // The message names the time-based channel, because reaching this branch means the
                // stored type is not 1.
                builder.setMessage(R.string.warning_programma_su_canale_sbagliato_orario);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else{
            // no programs on this channel yet: mark it as astronomical and save the updated clock configuration
            programma.setOrarioAstro(1);
            // Same in-place update and memo write-back as the time branch, here with value 1.
            ModelDatiParametrizzazioneOrologio body= memo.getParametrizzazioneOrologio();
            switch (canale) {
                case 0:
                    body.setTipoCanale1(1);
                    break;
                case 1:
                    body.setTipoCanale2(1);
                    break;
                case 2:
                    body.setTipoCanale3(1);
                    break;
                case 3:
                    body.setTipoCanale4(1);
                    break;
                case 4:
                    body.setTipoCanale5(1);
                    break;
                case 5:
                    body.setTipoCanale6(1);
                    break;
                case 6:
                    body.setTipoCanale7(1);
                    break;
                case 7:
                    body.setTipoCanale8(1);
                    break;
            }
            // Same two-column update of the TipoMessaggio 22 row as the time branch, now carrying
            // the astronomical channel type.
            String messaggio = body.generaMessaggioScritturaP3();
            String query = "Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio))
                    + ",Messaggio=" + DatabaseUtils.sqlEscapeString("00 00 00 " + messaggio + " 00 00")
                    + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo())) + " and TipoMessaggio=22";
            DataBaseHelper.getInstance(this).updateDb(query);
            memo.setParametrizzazioneOrologio(body);
            Intent intent = new Intent(this, ProgrammiSceltaPeriodicitaAstro.class);
            intent.putExtra("MEMO", memo);
            intent.putExtra("PROGRAMMA", programma);
            intent.putExtra("PROGRAMMISUCANALI1_COMPLETI",elenco_programmi_canale1);
            intent.putExtra("PROGRAMMISUCANALI2_COMPLETI",elenco_programmi_canale2);
            intent.putExtra("PROGRAMMISUCANALI3_COMPLETI",elenco_programmi_canale3);
            intent.putExtra("PROGRAMMISUCANALI4_COMPLETI",elenco_programmi_canale4);
            intent.putExtra("PROGRAMMISUCANALI5_COMPLETI",elenco_programmi_canale5);
            intent.putExtra("PROGRAMMISUCANALI6_COMPLETI",elenco_programmi_canale6);
            intent.putExtra("PROGRAMMISUCANALI7_COMPLETI",elenco_programmi_canale7);
            intent.putExtra("PROGRAMMISUCANALI8_COMPLETI",elenco_programmi_canale8);
            // The memo and program passed on already contain the astronomical type just saved.
            startActivity(intent);
        }
    }

    /**
     * Hardware or gesture back returns the memo just as the toolbar icon does.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("MEMO", memo);
        setResult(RESULT_OK, i);
        // setResult must run before super.onBackPressed finishes the activity, or the caller would
        // not receive the memo.
        super.onBackPressed();
    }

}
